/*
 * Requests the scenario matching a scanned ubcode from a GraphQL service and turns the response
 * into a Scan. A single lazily created instance configures its Apollo client with custom type
 * adapters and the scenario subdomain. submitEvent gathers device location, system info and the
 * user id into a MatchingScenarioQuery when subscribed. It then emits either the mapped Scan or an
 * error, and also publishes service failures on ServiceRxBus. Helper mappers convert the
 * response's bleam and thing into local models, and getEventId builds the id attached to each
 * scan.
 */
package com.jalrilio.openbleam.services.scenario;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;

import com.apollographql.apollo.ApolloClient;
import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.rx2.Rx2Apollo;
import com.jalrilio.mdk.adele.Adele;
import com.jalrilio.mdk.adele.Logger;
import com.jalrilio.openbleam.common.graphql.ApolloCustomTypeAdapters;
import com.jalrilio.openbleam.graphql.mobile.openbleam.scenario.MatchingScenarioQuery;
import com.jalrilio.openbleam.graphql.mobile.openbleam.scenario.type.CustomType;
import com.jalrilio.openbleam.graphql.mobile.openbleam.scenario.type.GeoLocationData;
import com.jalrilio.openbleam.graphql.mobile.openbleam.scenario.type.SystemInfoData;
import com.jalrilio.openbleam.graphql.mobile.openbleam.scenario.type.SystemType;
import com.jalrilio.openbleam.services.common.OpenBleamResponseObserver;
import com.jalrilio.openbleam.services.common.OpenBleamServices;
import com.jalrilio.openbleam.services.common.data.model.Bleam;
import com.jalrilio.openbleam.services.common.data.model.Scan;
import com.jalrilio.openbleam.services.common.data.model.Thing;
import com.jalrilio.openbleam.services.common.event.ServiceRxBus;
import com.jalrilio.openbleam.services.common.exception.OpenBleamServicesException;
import com.jalrilio.openbleam.services.common.utils.DateUtils;
import com.jalrilio.openbleam.services.common.utils.SystemUtils;
import com.jalrilio.openbleam.services.location.OpenBleamLocation;
import com.jalrilio.openbleam.services.scenario.event.OnScenarioSubmitEventErrorEvent;
import com.jalrilio.openbleam.services.store.OpenBleamStore;

import io.reactivex.Single;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OpenBleamScenario extends OpenBleamServices implements OpenBleamScenarioContract {

    final static Logger LOG = Adele.getLogger(OpenBleamScenario.class.getName());

    @SuppressLint("StaticFieldLeak")
    private static OpenBleamScenario INSTANCE = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static OpenBleamScenario getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OpenBleamScenario();
        }
        return INSTANCE;
    }

    OpenBleamScenario(){}

    @Override
    protected void addCustomTypeAdapters() {
        // Registers adapters for the NXRN and JSON custom scalar types so the query's values of
        // those types can be parsed.
        mApolloClientBuilder.addCustomTypeAdapter(CustomType.NXRN, ApolloCustomTypeAdapters.INSTANCE.NXRN());
        mApolloClientBuilder.addCustomTypeAdapter(CustomType.JSON, ApolloCustomTypeAdapters.INSTANCE.JSON());
    }

    @Override
    protected String getSubDomain() {
        return "scenario";
    }

    /**
     * Call the query which match scenario
     *
     * @param ubcode of the bleam
     * @return a Single emitting the matched scenario upon completion
     */
    @Override
    public Single<Scan> submitEvent(String ubcode) {
        LOG.i();
        // The body runs only when the Single is subscribed, and again for each subscription, so
        // location and timestamp are read per request.
        return Single.create(emitter -> {

                    Location deviceLocation = OpenBleamLocation.getInstance(sAppContext).getLastLocation();
                    GeoLocationData geoLocationData = null;
                    // Without a known last location, the query is sent with no geolocation.
                    if (deviceLocation != null) {
                        Double accuracyVertical = null;
                        // Vertical accuracy is read only on API 26 and later; on older systems it
                        // is sent as absent.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            accuracyVertical = (double) deviceLocation.getVerticalAccuracyMeters();
                        }
                        geoLocationData = new GeoLocationData(deviceLocation.getLatitude(), deviceLocation.getLongitude(), Input.fromNullable(deviceLocation.getAltitude()), Input.fromNullable((double) deviceLocation.getAccuracy()), Input.fromNullable(accuracyVertical), Input.fromNullable(deviceLocation.getProvider()));
                    }

                    SystemInfoData systemInfoData = new SystemInfoData(Input.fromNullable(SystemType.ANDROID), Input.fromNullable(SystemUtils.getVersion()), Input.fromNullable(SystemUtils.getBuildNumber()), Input.fromNullable(SystemUtils.getLanguage()));

                    // Optional fields go through Input.fromNullable so that null values are sent
                    // as absent; the last optional argument is always empty.
                    MatchingScenarioQuery query = new MatchingScenarioQuery(getApplicationId(), ubcode, Input.fromNullable(DateUtils.getUtcDateTime()),
                            Input.fromNullable(getUserId()), Input.fromNullable(systemInfoData), Input.fromNullable(geoLocationData), Input.fromNullable(null));

                    // A new client is built for each request, and the emitter is passed to the
                    // builder.
                    ApolloClient apolloClient = getApolloClientBuilder(emitter, getSubDomain()).build();

                    Rx2Apollo.from(apolloClient.query(query)).subscribe(new OpenBleamResponseObserver<MatchingScenarioQuery.Data, Scan>(emitter, OpenBleamServicesException.class) {
                        @Override
                        public void onError(Throwable e) {
                            // The parent's handling runs first; only OpenBleamServicesException
                            // failures are additionally broadcast on ServiceRxBus.
                            super.onError(e);
                            if (e instanceof OpenBleamServicesException) {
                                ServiceRxBus.INSTANCE.publish(new OnScenarioSubmitEventErrorEvent((OpenBleamServicesException) e));
                            }
                        }

                        @Override
                        public void onResponseSuccess(MatchingScenarioQuery.Data data) {
                            try {
                                LOG.d("response data: %s", data.toString());
                                // Scenario, parameters, cover design and cover template are all
                                // required; a null anywhere on these paths throws and is reported
                                // as an unspecified error.
                                MatchingScenarioQuery.Scenario matchingScenario = data.getMatchingScenario().getScenario();
                                MatchingScenarioQuery.CoverDesign coverDesign = matchingScenario.getParameters().getCoverDesign();
                                String coverDesignUrl = coverDesign.getNode().getLink().getHref();
                                String coverDesignMd5 = coverDesign.getNode().getMd5();
                                MatchingScenarioQuery.CoverTemplate coverTemplate = matchingScenario.getParameters().getCoverTemplate();
                                String coverTemplateUrl = coverTemplate.getNode().getLink().getHref();
                                String coverTemplateMd5 = coverTemplate.getNode().getMd5();
                                // Sources default to an empty JSON array text when the response
                                // has none, the same form the error covers use.
                                String coverSources = "[]";
                                if (data.getMatchingScenario().getCoverSources() != null) {
                                    coverSources = data.getMatchingScenario().getCoverSources().toString();
                                }
                                URI userId = getUserId();
                                Bleam bleam = fromSubmitTagScannedEventMutationResponse(ubcode, data.getMatchingScenario().getBleam());
                                Thing thing = fromSubmitTagScannedEventMutationResponse(data.getMatchingScenario().getThing());
                                // Bindings are kept as the string form of the response value, and
                                // each scan gets a fresh event id for the current tenant.
                                emitter.onSuccess(new Scan(new Date(), coverDesignUrl, coverDesignMd5, coverTemplateUrl, coverTemplateMd5, matchingScenario.getParameters().getBindings().toString(), coverSources, userId, getEventId(getTenant()), bleam, thing));
                            } catch (Exception e) {
                                emitter.onError(OpenBleamServicesException.unspecifiedError(sAppContext));
                            }
                        }
                    });
                }
        );
    }

    /**
     * Always returns a Bleam for the scanned ubcode; the external id and image link are copied
     * only when the response supplies them.
     */
    Bleam fromSubmitTagScannedEventMutationResponse(String ubcode, MatchingScenarioQuery.Bleam bleamResponse) {
        Bleam bleam = new Bleam(ubcode);
        if (bleamResponse != null) {
            bleam.setExternalId(bleamResponse.getExternalId());
            if (bleamResponse.getImage() != null) {
                bleam.setImageHref(bleamResponse.getImage().getHref());
            }
        }
        return bleam;
    }

    /**
     * Returns null when the scenario matched no thing, which the resolver treats as a bleam
     * without a thing.
     */
    Thing fromSubmitTagScannedEventMutationResponse(MatchingScenarioQuery.Thing thingResponse) {
        Thing thing = null;
        if (thingResponse != null) {
            URI workspaceId = thingResponse.getWorkspaceId();
            thing = new Thing(thingResponse.getId(), thingResponse.getName());
            thing.setWorkspaceId(workspaceId);
            // Building the image URL needs the workspace id, so an image without one is left
            // unset.
            if (thingResponse.getImage() != null && thingResponse.getWorkspaceId() != null) {
                String imageUrl = OpenBleamStore.getInstance().getImageUrl(thingResponse.getImage(), workspaceId);
                thing.setImage_url(imageUrl);
            }
            if (thingResponse.getAttributes() != null) {
                Map<String, String> attributeMap = new HashMap<>();
                for (MatchingScenarioQuery.Attribute attribute : thingResponse.getAttributes()) {
                    // Only the first value of each attribute is kept. An attribute with an empty
                    // value list throws, and onResponseSuccess turns that into an unspecified
                    // error; a repeated key keeps its last value.
                    String value = attribute.getValues().get(0).getValue();
                    attributeMap.put(attribute.getKey(), value);
                }
                thing.setMetadataAttributes(attributeMap);
            }
        }
        return thing;
    }

    /**
     * Used to generate an unique id for each tag scanned event
     *
     * @return event's unique id
     */
    public static URI getEventId(String tenant) {
        // Produces nx:tag-scanned-event:<tenant>#<suffix>, where the suffix is the first 15
        // characters of a random UUID string: 8 hex digits, a hyphen, 4 hex digits, a hyphen and
        // one more hex digit.
        return URI.create(String.format("%s:%s:%s#%s",
                "nx",
                "tag-scanned-event",
                tenant,
                UUID.randomUUID().toString().substring(0, 15)));
    }
}
