/*
 * Tests the Room AppDatabase DAOs directly, with main-thread queries allowed so the Rx reads can
 * block on the test thread. Scans are cached per user, read newest first, and deleted by thing,
 * ubcode or user. Form-template drafts are keyed by template, thing and user and replaced on
 * insert. A single user row keeps its organization and workspace roles. A read that finds no row
 * fails with EmptyResultSetException, which assertNotFound expects.
 */
package com.jalrilio.openbleam.services.common.data

import android.app.Application
import androidx.room.EmptyResultSetException
import androidx.room.Room
import com.jalrilio.openbleam.common.security.data.PrivilegeEnum
import com.jalrilio.openbleam.services.common.data.model.Bleam
import com.jalrilio.openbleam.services.common.data.model.Role
import com.jalrilio.openbleam.services.common.data.model.Scan
import com.jalrilio.openbleam.services.common.data.model.Thing
import com.jalrilio.openbleam.services.common.data.model.User
import com.jalrilio.openbleam.services.common.data.model.Workspace
import com.jalrilio.openbleam.services.common.data.model.form.FormTemplateDraft
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.URI
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseTest {

    /**
     * The same file name the services open. Each test builds its own instance and closes it
     * afterwards.
     */
    private val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "UBCoreDB.sqlite")
        .allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    private val alice = URI.create("nx:user:drarivex#alice")
    private val bob = URI.create("nx:user:drarivex#bob")

    /**
     * Builds a scan in which only the event id, ubcode, user, updated date and optional paired
     * thing vary. updatedDate is set after construction.
     */
    private fun scan(event: String, ubcode: String, user: URI, updated: Long, thing: Thing? = null) =
        Scan(Date(1000), "https://x/design", "d5", "https://x/template", "t5", "{}", "[]", user,
            URI.create("nx:tag-scanned-event:drarivex#$event"), Bleam(ubcode, "https://x/b.png", "ext"), thing)
            .apply { updatedDate = Date(updated) }

    @Test
    fun scansAreCachedPerUserNewestFirst() {
        val dao = db.scanDao
        val paired = Thing(URI.create("nx:thing:drarivex#t1"), "Boiler").apply {
            workspaceId = URI.create("nx:workspace:drarivex#w")
            metadataAttributes = mapOf("floor" to "2")
        }
        dao.insert(scan("e1", "UB1", alice, 2_000, paired))
        dao.insert(scan("e2", "UB2", alice, 30_000))
        dao.insert(scan("e3", "UB3", alice, 100_000_000_000)) // a later year: text order is time order
        dao.insert(scan("e4", "UB1", bob, 5_000))
        // A scan from the short constructor, with only id, date, user and ubcode. It sorts last
        // and is the one isWrongScan reports.
        dao.insert(Scan(URI.create("nx:tag-scanned-event:drarivex#e5"), Date(1), alice, Bleam("UB5")))

        val all = dao.getAllByUserOrderByUpdateDate(alice).blockingGet()
        // Newest first by updatedDate: UB3 (100 000 000 000), UB2 (30 000), UB1 (2 000), then UB5.
        // Bob's UB1 is not included.
        assertEquals(listOf("UB3", "UB2", "UB1", "UB5"), all.map { it.bleam.ubcode })
        assertTrue(all[3].isWrongScan)
        // The lookup takes the user id as a string and returns only Alice's UB1, not Bob's scan
        // with the same ubcode.
        val cached = dao.getByUbcodeAndUserId("UB1", alice.toString()).blockingGet().single()
        assertEquals("Boiler", cached.thing.name)
        assertEquals(mapOf("floor" to "2"), cached.thing.metadataAttributes)
        assertEquals(Date(2_000), cached.updatedDate)
        // The paired thing comes back with its name, metadata and update date intact.
        assertTrue(cached.hasCoverable())

        // Removes Alice's UB1, the only scan paired with t1. Bob's UB1 has no thing and stays, as
        // the final count shows.
        dao.deleteByThingId(paired.id)
        dao.deleteByUbcode("UB2")
        assertEquals(listOf("UB3", "UB5"), dao.getAllByUserOrderByUpdateDate(alice).blockingGet().map { it.bleam.ubcode })
        // deleteAll is scoped to one user, so Bob's single scan remains afterwards.
        dao.deleteAll(alice)
        assertTrue(dao.getAllByUserOrderByUpdateDate(alice).blockingGet().isEmpty())
        assertEquals(1, dao.getAllByUserOrderByUpdateDate(bob).blockingGet().size)
    }

    @Test
    fun draftIsKeptPerTemplateThingAndUser() {
        val dao = db.formTemplateDao
        val template = URI.create("nx:form-template:drarivex#f")
        val thing = URI.create("nx:thing:drarivex#t1")
        // insertOrReplace returns the row id, which is positive on success.
        assertTrue(dao.insertOrReplace(FormTemplateDraft(template, thing, alice, mapOf("note" to "draft"))) > 0)
        // The same template, thing and user key replaces the first draft rather than adding a
        // second one.
        assertTrue(dao.insertOrReplace(FormTemplateDraft(template, thing, alice, mapOf("note" to "fixed", "count" to 3, "photos" to listOf("/a.png")))) > 0)

        val draft = dao.getFormTemplateDraftByIds(template.toString(), thing.toString(), alice.toString()).blockingGet()
        // The Int 3 reads back as 3.0, so numbers in draft values come back as Double.
        assertEquals(mapOf("note" to "fixed", "count" to 3.0, "photos" to listOf("/a.png")), draft.values)
        // The same template and thing under another user find nothing.
        assertNotFound { dao.getFormTemplateDraftByIds(template.toString(), thing.toString(), bob.toString()).blockingGet() }

        dao.delete(draft)
        assertNotFound { dao.getFormTemplateDraftByIds(template.toString(), thing.toString(), alice.toString()).blockingGet() }
    }

    @Test
    fun userKeepsRolesAcrossStore() {
        val dao = db.userDao
        assertNotFound { dao.user.blockingGet() }
        val ws = Workspace(URI.create("nx:workspace:drarivex#w"), "Site")
        // The full name below reads "Alice Martin", so the second argument ends the full name and
        // the third begins it.
        val user = User("a@x.io", "Martin", "Alice").apply {
            id = alice
            addOrganizationRoles(Role("admin", listOf(PrivilegeEnum.MANAGE_WS)))
            addWorkspaceRoles(ws, listOf(Role("tech", listOf(PrivilegeEnum.MANAGE_WS_THINGS, PrivilegeEnum.OFFLINE))))
        }
        dao.insert(user)
        user.phone = "+33"
        // The phone set after the insert reaches the stored row only through this update.
        dao.update(user)

        val stored = dao.user.blockingGet()
        // The stored tenant is checked, although this test never sets one on the user object.
        assertEquals("drarivex", stored.tenant)
        assertEquals("Alice Martin", stored.fullName)
        assertEquals("+33", stored.phone)
        assertEquals(listOf(PrivilegeEnum.MANAGE_WS), stored.organizationRoles.single().privileges)
        // Workspace roles are a map keyed by Workspace, so getValue(ws) needs the read-back key to
        // equal ws.
        assertEquals(listOf(PrivilegeEnum.MANAGE_WS_THINGS, PrivilegeEnum.OFFLINE), stored.workspaceRoles.getValue(ws).single().privileges)
        // A user that was never disabled reads back as not disabled.
        assertFalse(stored.isDisabled)
        dao.deleteUser(stored)
        assertNotFound { dao.user.blockingGet() }
    }

    /**
     * Only EmptyResultSetException counts as not found. Other exceptions pass through, and a read
     * that returns normally fails the test.
     */
    private fun assertNotFound(read: () -> Unit) {
        try {
            read()
        } catch (e: EmptyResultSetException) {
            return
        }
        throw AssertionError("expected EmptyResultSetException")
    }
}
