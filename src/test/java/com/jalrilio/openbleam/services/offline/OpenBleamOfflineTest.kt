/*
 * Runs offline mode through a full cycle. Start downloads workspace data with non-decreasing
 * progress and switches the state to offline. The offline thing and form services then read and
 * change that local copy while recording domain events, and stop sends the events back and
 * switches to online. A second test changes a thing on the server between start and stop. That
 * makes the replayed event a conflict: stop fails, the state stays offline, and the event is kept.
 */
package com.jalrilio.openbleam.services.offline

import android.app.Application
import com.apollographql.apollo.api.Input
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.FormDataFilter
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.FormDataQuery
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.FormDataSort
import com.jalrilio.openbleam.graphql.mobile.openbleam.form.type.SortDirection
import com.jalrilio.openbleam.services.await
import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.common.data.model.form.component.EditableFormComponent
import com.jalrilio.openbleam.services.common.data.request.ComponentDataInput
import com.jalrilio.openbleam.services.common.exception.BleamNotRecognizeException
import com.jalrilio.openbleam.services.common.exception.BleamUnpairedException
import com.jalrilio.openbleam.services.common.exception.SyncConflictException
import com.jalrilio.openbleam.services.form.OpenBleamForm
import com.jalrilio.openbleam.services.offline.data.event.DomainEvent
import com.jalrilio.openbleam.services.offline.service.OpenBleamOfflineServices
import com.jalrilio.openbleam.services.offline.service.form.OpenBleamOfflineForm
import com.jalrilio.openbleam.services.offline.service.thing.OpenBleamOfflineThing
import com.jalrilio.openbleam.services.startServices
import com.jalrilio.openbleam.services.waitFor
import com.jalrilio.openbleam.services.auth.OpenBleamAuth
import com.jalrilio.openbleam.services.thing.OpenBleamThing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.net.URI
import java.util.Date
import java.util.UUID

/** Offline mode against the stand-in server (stubs/server, seed.json), signed in as Ada: workspaces main and lab. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OpenBleamOfflineTest {

    /**
     * A new object on each access; state() still reports the mode set by an earlier instance's
     * start or stop.
     */
    private val offline get() = OpenBleamOffline()
    private val things get() = OpenBleamOfflineThing()

    @Before
    fun start() {
        startServices(true)
        // Waits until sign-in has produced a current user before any offline call is made.
        waitFor { OpenBleamAuth.getInstance().currentUser != null }
        // Clears the static sOfflineDatabase field by reflection, so each test opens a fresh local
        // database.
        OpenBleamOfflineServices::class.java.getDeclaredField("sOfflineDatabase").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun startDownloads_offlineReadsAndChanges_stopSendsThemBack() {
        // Compares the progress values with their sorted copy to check that they never decrease;
        // the last must be exactly 1.
        val progress = offline.start().await().values().map { it.progress }
        assertEquals(progress.sorted(), progress)
        assertEquals(1f, progress.last())
        assertTrue(offline.state() is OfflineStateOffline)

        // things and bleams
        assertEquals(METER_1, things.matchingThing("UB-0201").await().values().single().id)
        // An unknown ubcode fails offline with BleamNotRecognizeException.
        things.matchingThing("UB-9999").await().assertError(BleamNotRecognizeException::class.java)
        assertTrue(things.getUnpairedThingsOnWorkspace(LAB).await().values().single().any { it.id == METER_2 })
        // Pair and unpair change only the local copy. Afterwards UB-0201 fails as unpaired, and
        // the exception names LAB as the workspace.
        things.pairThing(thing(METER_2), "UB-0202").await().assertValueCount(1)
        things.unpairThing(thing(METER_1)).test().assertComplete()
        assertEquals(METER_2, things.matchingThing("UB-0202").await().values().single().id)
        things.matchingThing("UB-0201").await().assertError { it is BleamUnpairedException && it.workspaceId == LAB }

        // forms: templates resolved locally, form data with its files
        val forms = OpenBleamOfflineForm()
        assertEquals(listOf(INSPECTION), forms.getFormTemplates(MAIN).await().values().single().map { it.id })
        // Resolved locally, with the user name and encoded thing link filled in as online.
        val template = forms.resolvedFormTemplate(INSPECTION, PUMP).await().values().single()
        assertEquals("Ada Lovelace", value(template.components, "inspector"))
        assertEquals("https://example.test/things/nx%3Athing%3Adrarivex%23pump-1", value(template.components, "link"))
        val photo = File(RuntimeEnvironment.getApplication().filesDir, "photo.png").apply { writeBytes(byteArrayOf(7, 8)) }
        // The returned data keeps the absolute local path. The listed copy instead holds a "cid:"
        // reference, which getFormDataAsset maps back to the same file.
        val created = forms.createFormData(INSPECTION, METER_1, listOf(
            ComponentDataInput("photos", listOf(photo.path), true), ComponentDataInput("title", "Offline visit", false)
        )).await().values().single()
        assertEquals(listOf(photo.absolutePath), created.data.single { it.name == "photos" }.stringArrayValue)
        val listed = forms.getFormDataByThing(METER_1).await().values().single().single()
        assertEquals("Offline visit", listed.advancedName)
        // The listed form data records LAB, the workspace of METER_1, although the template was
        // listed under MAIN.
        assertEquals(LAB.toString(), listed.workspaceId)
        val cid = listed.data.single { it.name == "photos" }.stringArrayValue.single()
        assertEquals(photo.absoluteFile, forms.getFormDataAsset(cid.removePrefix("cid:")).await().values().single())
        val now = Date()
        // A window from one minute after now to one minute before finds the new entry; a first
        // bound one minute in the past with null finds none.
        assertEquals(1, forms.getFormDatas(Date(now.time + 60_000), Date(now.time - 60_000)).await().values().single().size)
        assertEquals(0, forms.getFormDatas(Date(now.time - 60_000), null).await().values().single().size)
        // Events are kept in the order of the changes: pair, unpair, submit.
        assertEquals(listOf(DomainEvent.THING_PAIRED, DomainEvent.THING_UNPAIRED, DomainEvent.FORM_DATA_SUBMITTED),
            offline.getAllEvent().await().values().single().map { it.type })

        // Stop's progress ends at 1 once the events are sent; the online services then see the
        // pairing and the form data.
        assertEquals(1f, offline.stop().await().values().last().progress)

        assertTrue(offline.state() is OfflineStateOnline)
        assertEquals(METER_2, OpenBleamThing.getInstance().getOneThingByUbcodeQuery(LAB, "UB-0202").await().values().single().single().id)
        val sent = OpenBleamForm.getInstance().getAllFormData(null, byThing(METER_1)).await().values().single().formData.first()
        assertEquals("Offline visit", sent.advancedName)
    }

    @Test
    fun aThingChangedOnTheServerMeanwhileIsAConflict() {
        offline.start().await().assertComplete()
        things.pairThing(thing(METER_2), "UB-0202").await().assertValueCount(1)
        val event = offline.getAllEvent().await().values().single().single()
        // Renaming METER_2 on the server after the local pairing makes that pairing conflict when
        // stop replays it.
        OpenBleamThing.getInstance().updateThingName(METER_2, "Meter 2", "Meter " + UUID.randomUUID()).await().assertValueCount(1)

        // Stop fails with exactly one error, whose cause names the guilty event and the thing.
        val conflict = offline.stop().await().errors().single().cause as SyncConflictException

        assertEquals(event.id, conflict.guiltyEventId)
        assertEquals(METER_2, conflict.relationId)
        assertTrue(offline.state() is OfflineStateOffline)
        // The conflicting event is still stored and is found through its relation.
        assertEquals(listOf(event), offline.getByRelation(METER_2).await().values().single())
    }

    private fun thing(id: URI) = Thing(id)

    /**
     * One thing's form data, newest first, so first() is the latest submission.
     */
    private fun byThing(id: URI) = FormDataQuery(
        filter = Input.fromNullable(FormDataFilter(thingId = Input.fromNullable(id))),
        sort = Input.fromNullable(listOf(FormDataSort(createdAt = Input.fromNullable(SortDirection.DESC))))
    )

    private fun value(components: List<*>, name: String) =
        components.filterIsInstance<EditableFormComponent<*>>().single { it.name == name }.value

    companion object {
        val MAIN = URI("nx:workspace:drarivex#main")
        val LAB = URI("nx:workspace:drarivex#lab")
        val PUMP = URI("nx:thing:drarivex#pump-1")
        val METER_1 = URI("nx:thing:drarivex#meter-1")
        val METER_2 = URI("nx:thing:drarivex#meter-2")
        val INSPECTION = URI("nx:form-template:drarivex#inspection")
    }
}
