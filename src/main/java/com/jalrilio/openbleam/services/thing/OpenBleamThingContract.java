/*
 * Declares the calls of the thing service as RxJava streams: every call returns a Single, which
 * ends with one value or one error, except uploadThingImage, which returns an Observable. Queries
 * take either the generated GraphQL inputs (Pagination, ThingShapeQuery) or the local
 * OpenBleamThingFilter and OpenBleamThingSort. Results arrive as Thing, a list of Thing,
 * ThingsResponse or ShapesResponse, while the pairing and update calls type their result as plain
 * Object.
 */
package com.jalrilio.openbleam.services.thing;

import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.Pagination;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.ThingShapeQuery;
import com.jalrilio.openbleam.services.common.data.model.LabelI18NString;
import com.jalrilio.openbleam.services.common.data.model.Thing;
import com.jalrilio.openbleam.services.thing.data.response.ShapesResponse;
import com.jalrilio.openbleam.services.thing.data.response.ThingsResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.net.URI;
import java.util.List;

/**
 * The calls of the "thing" service (OpenBleamThing).
 */
public interface OpenBleamThingContract {

    Single<Thing> getThingById(URI thingId, String tenant);

    /**
     * sorts is a List, so several sort keys can be passed, in order.
     */
    Single<ThingsResponse> getThings(Pagination pagination, OpenBleamThingFilter filter, List<OpenBleamThingSort> sorts);

    Single<ShapesResponse> getShapes(ThingShapeQuery query);

    Single<List<Thing>> getOneThingByUbcodeQuery(URI workspaceId, String ubcode);

    Single<Object> pair(Thing thing, String ubcode);

    Single<Object> unpair(URI thingId);

    /**
     * Each update call takes both the old and the new value of the field.
     */
    Single<Object> updateThingName(URI thingId, String oldName, String newName);

    Single<Object> updateThingImage(URI thingId, String oldImage, String newImage);

    Single<Object> updateThingUniqueId(URI thingId, String oldUniqueId, String newUniqueId);

    Single<Object> putMetadataAttributeValues(URI thingId, String key, List<LabelI18NString> values);

    Single<Object> removeMetadataAttributeValues(URI thingId, String key);

    Observable<Object> uploadThingImage(URI thingId, String base64StringImage);

    Single<Thing> createThingFromShapeAndPair(URI workspaceUri, URI thingShapeId, String nameAttributeValue);
}
