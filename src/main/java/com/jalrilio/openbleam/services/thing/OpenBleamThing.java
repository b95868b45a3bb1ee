/*
 * Exposes the thing service as RxJava calls over Apollo GraphQL. Each query or mutation is wrapped
 * in Single.create, so nothing is sent until subscription, and each subscription builds a fresh
 * Apollo client from the inherited builder using the "thing" sub-domain. Responses reach an
 * OpenBleamResponseObserver, whose onResponseSuccess maps the generated GraphQL data and fragments
 * into the shared Thing, Shape and Page models through the package-private converters. Every
 * mutation except creation emits an empty Observable as its success value, so callers learn only
 * that the call completed. Image upload works differently: it builds a multipart HTTP request with
 * a hand-written store mutation and hands its emitter to UploadResourceUtils.
 */
package com.jalrilio.openbleam.services.thing;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.rx2.Rx2Apollo;
import com.jalrilio.mdk.adele.Adele;
import com.jalrilio.mdk.adele.Logger;
import com.jalrilio.openbleam.common.graphql.ApolloCustomTypeAdapters;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.CreateThingFromShapeAndPairMutation;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.GetOneThingByUbcodeQuery;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.GetThingByIdQuery;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.GetThingShapesQuery;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.GetThingsQuery;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.PairThingMutation;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.PutMetadataAttributeValuesMutation;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.RemoveMetadataAttributeMutation;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.UnpairThingMutation;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.UpdateThingImageMutation;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.UpdateThingNameMutation;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.UpdateThingUniqueIdMutation;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.fragment.ThingFragment;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.fragment.ThingShapeFragment;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.fragment.ThingViewFragment;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.CustomType;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.I18NStringInput;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.Pagination;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.ThingQuery;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.ThingShapeQuery;
import com.jalrilio.openbleam.graphql.mobile.openbleam.thing.type.ThingSort;
import com.jalrilio.openbleam.services.common.OpenBleamResponseObserver;
import com.jalrilio.openbleam.services.common.OpenBleamServices;
import com.jalrilio.openbleam.services.common.data.model.Bleam;
import com.jalrilio.openbleam.services.common.data.model.LabelI18NString;
import com.jalrilio.openbleam.services.common.data.model.Shape;
import com.jalrilio.openbleam.services.common.data.model.Thing;
import com.jalrilio.openbleam.services.common.data.response.Page;
import com.jalrilio.openbleam.services.common.exception.OpenBleamServicesException;
import com.jalrilio.openbleam.services.common.utils.Utils;
import com.jalrilio.openbleam.services.store.OpenBleamStore;
import com.jalrilio.openbleam.services.store.utils.UploadResourceUtils;
import com.jalrilio.openbleam.services.thing.data.response.ShapesResponse;
import com.jalrilio.openbleam.services.thing.data.response.ThingsResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * One shared service object: the package-private constructor keeps callers outside the package on
 * getInstance, which hands every caller the same instance.
 */
public class OpenBleamThing extends OpenBleamServices implements OpenBleamThingContract {

    /**
     * The singleton lives in a static field for as long as the class stays loaded, and the
     * annotation silences Android lint's warning about such static fields.
     */
    @SuppressLint("StaticFieldLeak")
    private static OpenBleamThing INSTANCE;
    private static final Logger LOG = Adele.getLogger(OpenBleamThing.class.getName());

    /* package */ OpenBleamThing() {}

    /**
     * Gets the singleton OpenBleamThing instance
     *
     * @return OpenBleamThing singleton
     */
    public static synchronized OpenBleamThing getInstance() {
        // The method is synchronized, so two threads that arrive before the first creation cannot
        // each build and store a separate instance.
        if (INSTANCE == null) {
            INSTANCE = new OpenBleamThing();
        }
        return INSTANCE;
    }

    @Override
    protected void addCustomTypeAdapters() {
        // Registers the adapter for the NXRN custom scalar on the shared Apollo builder. Apollo
        // needs a custom scalar's adapter before it can serialize or parse values of that scalar.
        mApolloClientBuilder.addCustomTypeAdapter(CustomType.NXRN, ApolloCustomTypeAdapters.INSTANCE.NXRN());
    }

    @Override
    protected String getSubDomain() {
        // Every Apollo request in this class passes this value to getApolloClientBuilder. Only
        // uploadThingImage targets a different sub-domain, "store".
        return "thing";
    }

    @Override
    public Single<Thing> getThingById(final URI thingId, final String tenant) {
        LOG.i();
        // This is the only method here that passes an explicit tenant to getApolloClientBuilder;
        // the others use the two-argument overload.
        return Single.create(emitter -> Rx2Apollo
                .from(getApolloClientBuilder(emitter, getSubDomain(), tenant).build().query(new GetThingByIdQuery(thingId)))
                .subscribe(new OpenBleamResponseObserver<GetThingByIdQuery.Data, Thing>(emitter, OpenBleamServicesException.class) {
                    @Override
                    public void onResponseSuccess(GetThingByIdQuery.Data data) {
                        // An RxJava 2 Single cannot emit null, so a missing data object or thing
                        // is routed to the data-error path instead of onSuccess.
                        if (data == null || data.getThing() == null) {
                            onResponseSuccessDataError(emitter);
                        } else {
                            // The detailed view fragment is mapped with
                            // getThingModelFromThingViewFragment, which resolves the image into a
                            // full URL.
                            emitter.onSuccess(getThingModelFromThingViewFragment(data.getThing().getFragments().getThingViewFragment()));
                        }
                    }
                }));
    }

    @Override
    public Single<ThingsResponse> getThings(Pagination pagination, OpenBleamThingFilter filter, List<OpenBleamThingSort> sorts) {
        LOG.i();

        // sorts must not be null, because it is iterated directly. Each caller sort becomes a
        // GraphQL ThingSort, and the caller's order is kept.
        List<ThingSort> thingSorts = new ArrayList<>();
        for (OpenBleamThingSort sort : sorts) {
            thingSorts.add(sort.toThingSort());
        }

        // filter must not be null, because toThingFilter is called on it at once. A null
        // pagination is still wrapped with Input.fromNullable and passed through as is.
        ThingQuery query = new ThingQuery(
                Input.fromNullable(pagination),
                Input.fromNullable(filter.toThingFilter()),
                Input.fromNullable(thingSorts));

        return Single.create(emitter -> Rx2Apollo
                .from(getApolloClientBuilder(emitter, getSubDomain()).build().query(new GetThingsQuery(Input.fromNullable(query))))
                .subscribe(new OpenBleamResponseObserver<GetThingsQuery.Data, ThingsResponse>(emitter, OpenBleamServicesException.class) {
                    @Override
                    public void onResponseSuccess(GetThingsQuery.Data data) {
                        // data goes to the converter without a null check, so a successful
                        // response is expected to carry the things field.
                        emitter.onSuccess(fromGetThingsQueryResponse(data));
                    }
                }));
    }

    /**
     * Utility method to convert {@link GetThingsQuery.Data} to {@link ThingsResponse}
     *
     * @param data Data to convert
     * @return Converted data
     */
    final ThingsResponse fromGetThingsQueryResponse(GetThingsQuery.Data data) {
        ThingsResponse response = new ThingsResponse();

        // The page fields are copied one by one into the Page model without change, for example
        // start 0, total 25, totalPages 3 and hasNext true.
        GetThingsQuery.Page page = data.getThings().getPage();
        response.setPage(new Page.Builder()
                .start(page.getStart())
                .total(page.getTotal())
                .totalPages(page.getTotalPages())
                .hasNext(page.getHasNext())
                .build()
        );

        List<Thing> things = new ArrayList<>();
        // The items list is dereferenced, so it must be present. An empty list gives an empty
        // things list rather than null.
        if (!data.getThings().getItems().isEmpty()) {
            for (GetThingsQuery.Item item : data.getThings().getItems()) {
                // Each list item carries the lighter ThingFragment, which is mapped by
                // fromThingFragment and not by the view mapper.
                things.add(fromThingFragment(item.getFragments().getThingFragment()));
            }
        }
        response.setThings(things);
        return response;
    }

    /**
     * Maps a list-level fragment. Name, unique id and image are each copied only when the
     * attribute, its fragments and its attribute fragment are all present; otherwise that Thing
     * field keeps whatever the constructor left.
     */
    private Thing fromThingFragment(ThingFragment thingFragment) {
        Thing thing = new Thing(thingFragment.getId());
        if (thingFragment.getNameAttribute() != null
            && thingFragment.getNameAttribute().getFragments()!= null
            && thingFragment.getNameAttribute().getFragments().getAttributeFragment() != null) {
            thing.setName(thingFragment.getNameAttribute().getFragments().getAttributeFragment().getValue());
        }

        if (thingFragment.getUniqueId() != null
                && thingFragment.getUniqueId().getFragments()!= null
                && thingFragment.getUniqueId().getFragments().getAttributeFragment() != null) {
            thing.setUniqueId(thingFragment.getUniqueId().getFragments().getAttributeFragment().getValue());
        }

        thing.setLabels(thingFragment.getLabels());

        if (thingFragment.getImage() != null
            && thingFragment.getImage().getFragments() != null
            && thingFragment.getImage().getFragments().getAttributeFragment() != null) {
            // The raw attribute value is stored as the image URL here, unlike the view mapper,
            // which resolves it through OpenBleamStore.
            thing.setImage_url(thingFragment.getImage().getFragments().getAttributeFragment().getValue());
        }

        return thing;
    }

    @Override
    public Single<ShapesResponse> getShapes(ThingShapeQuery query) {
        LOG.i();

        // The null check runs at call time, before the Single exists, so a null query fails the
        // call itself rather than the returned Single.
        Utils.checkNotNull(query, "query parameter cannot be null");

        return Single.create(emitter -> Rx2Apollo
                .from(getApolloClientBuilder(emitter, getSubDomain()).build().query(new GetThingShapesQuery(Input.fromNullable(query))))
                .subscribe(new OpenBleamResponseObserver<GetThingShapesQuery.Data, ShapesResponse>(emitter, OpenBleamServicesException.class) {
                    @Override
                    public void onResponseSuccess(GetThingShapesQuery.Data data) {
                        emitter.onSuccess(fromGetThingsShapesQueryResponse(data));
                    }
                }));
    }

    /**
     * Converts a shape query result the same way things are converted: items are mapped first,
     * then the page fields are copied into a Page set on the response.
     */
    final ShapesResponse fromGetThingsShapesQueryResponse(GetThingShapesQuery.Data data) {
        List<Shape> shapes = new ArrayList<>();

        // Shapes
        if (!data.getThingShapes().getItems().isEmpty()) {
            for (GetThingShapesQuery.Item item : data.getThingShapes().getItems()) {
                // An empty item list leaves shapes empty, so ShapesResponse is always built with a
                // non-null list.
                shapes.add(fromThingShapeFragment(item.getFragments().getThingShapeFragment()));
            }
        }

        ShapesResponse response = new ShapesResponse(shapes);

        GetThingShapesQuery.Page page = data.getThingShapes().getPage();
        response.setPage(new Page.Builder()
                .start(page.getStart())
                .total(page.getTotal())
                .totalPages(page.getTotalPages())
                .hasNext(page.getHasNext())
                .build()
        );

        return response;
    }

    /**
     * Only the outer name and image attributes are null-checked. When one is present, its
     * fragments and attribute fragment are read directly.
     */
    private Shape fromThingShapeFragment(ThingShapeFragment thingShapeFragment) {
        Shape shape = new Shape(thingShapeFragment.getId());
        if (thingShapeFragment.getNameAttribute() != null) {
            shape.setName(thingShapeFragment.getNameAttribute().getFragments().getAttributeFragment().getValue());
        }
        shape.setExternalId(thingShapeFragment.getExternalId());
        shape.setLabels(thingShapeFragment.getLabels());
        if (thingShapeFragment.getImage() != null) {
            shape.setImage_url(thingShapeFragment.getImage().getFragments().getAttributeFragment().getValue());
        }
        return shape;
    }

    @Override
    public Single<List<Thing>> getOneThingByUbcodeQuery(URI workspaceId, String ubcode) {
        LOG.i();

        return Single.create(emitter -> Rx2Apollo
                .from(getApolloClientBuilder(emitter, getSubDomain()).build().query(new GetOneThingByUbcodeQuery(ubcode, workspaceId)))
                .subscribe(new OpenBleamResponseObserver<GetOneThingByUbcodeQuery.Data, List<Thing>>(emitter, OpenBleamServicesException.class) {
                    @Override
                    public void onResponseSuccess(GetOneThingByUbcodeQuery.Data data) {
                        // The result is wrapped in a list of zero or one elements: no match gives
                        // an empty list, and a match gives a list holding that single Thing.
                        final LinkedList<Thing> result = new LinkedList<>();
                        final Thing oneThingWithDetailsUBCode = fromGetOneThingByUbcodeQueryResponse(data);
                        if (oneThingWithDetailsUBCode != null) {
                            result.add(oneThingWithDetailsUBCode);
                        }
                        emitter.onSuccess(result);
                    }
                }));
    }

    /**
     * Returns null when the query matched nothing. Otherwise only the item at index 0 is used, so
     * with two matches the second is ignored.
     */
    final Thing fromGetOneThingByUbcodeQueryResponse(GetOneThingByUbcodeQuery.Data data) {
        Thing oneThing = null;
        if (data.getThings().getItems().size() != 0) {
            GetOneThingByUbcodeQuery.Item item = data.getThings().getItems().get(0);
            // The name attribute of the first item is read without a null check, so a matched item
            // is expected to carry one.
            oneThing = new Thing(item.getId(), item.getNameAttribute().getValue(), item.getLabels());
            if (item.getBleam() != null) {
                oneThing.setBleam(new Bleam(item.getBleam().getUbcode()));
            }
            if (item.getMetadata() != null) {
                // A metadata map is set only when there is at least one attribute; empty metadata
                // leaves the Thing with no map, unlike the view mapper.
                if (!item.getMetadata().getAttributes().isEmpty()) {
                    Map<String, String> hashMapAttributes = new HashMap<>();
                    for (GetOneThingByUbcodeQuery.Attribute attribute : item.getMetadata().getAttributes()) {
                        // HashMap.put keeps the last value when a key repeats, so attributes
                        // (k,a),(k,b) produce {k=b}.
                        hashMapAttributes.put(attribute.getKey(), attribute.getValue());
                    }
                    oneThing.setMetadataAttributes(hashMapAttributes);
                }
            }
        }
        return oneThing;
    }

    @Override
    public Single<Object> pair(Thing thing, final String ubcode) {
        LOG.i();
        // Both checks run before the Single is built, so null arguments fail at call time.
        Utils.checkNotNull(thing, "thing parameter cannot be null");
        Utils.checkNotNull(ubcode, "ubcode parameter cannot be null");

        return Single.create(emitter -> Rx2Apollo
                .from(getApolloClientBuilder(emitter, getSubDomain()).build().mutate(new PairThingMutation(thing.getId(), ubcode)))
                .subscribe(new OpenBleamResponseObserver<PairThingMutation.Data, Object>(emitter, OpenBleamServicesException.class) {
                    @Override
                    public void onResponseSuccess(PairThingMutation.Data data) {
                        // The mutation data is discarded, and an empty Observable is emitted as a
                        // non-null placeholder success value.
                        emitter.onSuccess(Observable.empty());
                    }
                }));
    }


    @Override
    public Single<Object> unpair(URI thingId) {
        LOG.i();
        Utils.checkNotNull(thingId, "thingId parameter cannot be null");


        return Single.create(emitter -> Rx2Apollo
                .from(getApolloClientBuilder(emitter, getSubDomain()).build().mutate(new UnpairThingMutation(thingId)))
                .subscribe(new OpenBleamResponseObserver<UnpairThingMutation.Data, Object>(emitter, OpenBleamServicesException.class) {
                    @Override
                    public void onResponseSuccess(UnpairThingMutation.Data data) {
                        emitter.onSuccess(Observable.empty());
                    }
                }));
    }

    @Override
    public Single<Object> updateThingName(URI thingId, String oldName, String newName) {
        LOG.i();
        Utils.checkNotNull(thingId, "thingId parameter cannot be null");

        return Single.create(emitter -> Rx2Apollo
                .from(getApolloClientBuilder(emitter, getSubDomain())
                        .build()
                        .mutate(new UpdateThingNameMutation(thingId, Input.fromNullable(oldName), Input.fromNullable(newName))))
                .subscribe(new OpenBleamResponseObserver<UpdateThingNameMutation.Data, Object>(emitter, OpenBleamServicesException.class) {
                    @Override
                    public void onResponseSuccess(UpdateThingNameMutation.Data data) {
                        emitter.onSuccess(Observable.empty());
                    }
                }));
    }

    @Override
    public Single<Object> updateThingImage(URI thingId, String oldImage, String newImage) {
        LOG.i();
        Utils.checkNotNull(thingId, "thingId parameter cannot be null");

        return Single.create(emitter -> Rx2Apollo
                .from(getApolloClientBuilder(emitter, getSubDomain())
                        .build()
                        .mutate(new UpdateThingImageMutation(thingId, Input.fromNullable(oldImage), Input.fromNullable(newImage))))
                .subscribe(new OpenBleamResponseObserver<UpdateThingImageMutation.Data, Object>(emitter, OpenBleamServicesException.class) {
                    @Override
                    public void onResponseSuccess(UpdateThingImageMutation.Data data) {
                        emitter.onSuccess(Observable.empty());
                    }
                }));
    }

    @Override
    public Single<Object> updateThingUniqueId(URI thingId, String oldUniqueId, String newUniqueId) {
        LOG.i();
        Utils.checkNotNull(thingId, "thingId parameter cannot be null");


        return Single.create(emitter -> Rx2Apollo
                .from(getApolloClientBuilder(emitter, getSubDomain())
                        .build()
                        .mutate(new UpdateThingUniqueIdMutation(
                                thingId,
                                Input.fromNullable(oldUniqueId),
                                Input.fromNullable(newUniqueId)))
                )
                .subscribe(new OpenBleamResponseObserver<UpdateThingUniqueIdMutation.Data, Object>(emitter, OpenBleamServicesException.class) {
                    @Override
                    public void onResponseSuccess(UpdateThingUniqueIdMutation.Data data) {
                        emitter.onSuccess(Observable.empty());
                    }
                }));
    }

    @Override
    public Single<Object> putMetadataAttributeValues(URI thingId, String key, List<LabelI18NString> values) {
        LOG.i();

        Utils.checkNotNull(thingId, "thingId parameter cannot be null");
        Utils.checkNotNull(key, "key parameter cannot be null");
        Utils.checkNotNull(values, "values parameter cannot be null");

        // Translations are built eagerly, before the Single, so a null element in values throws at
        // call time. Two values yield two inputs in the same order.
        List<I18NStringInput> translations = new ArrayList<>();
        for (LabelI18NString labelI18NString : values) {
            // The language is optional and wrapped as an input, while the value is passed as a
            // plain required argument.
            translations.add(new I18NStringInput(Input.fromNullable(labelI18NString.getLanguage()), labelI18NString.getValue()));
        }

        return Single.create(emitter -> Rx2Apollo
                .from(getApolloClientBuilder(emitter, getSubDomain())
                        .build()
                        .mutate(new PutMetadataAttributeValuesMutation(thingId, key, translations)))
                .subscribe(new OpenBleamResponseObserver<PutMetadataAttributeValuesMutation.Data, Object>(emitter, OpenBleamServicesException.class) {
                    @Override
                    public void onResponseSuccess(PutMetadataAttributeValuesMutation.Data data) {
                        emitter.onSuccess(Observable.empty());
                    }
                }));
    }

    @Override
    public Single<Object> removeMetadataAttributeValues(URI thingId, String key) {
        LOG.i();

        Utils.checkNotNull(thingId, "thingId parameter cannot be null");
        Utils.checkNotNull(key, "key parameter cannot be null");

        return Single.create(emitter -> Rx2Apollo
                .from(getApolloClientBuilder(emitter, getSubDomain()).build().mutate(new RemoveMetadataAttributeMutation(thingId, key)))
                .subscribe(new OpenBleamResponseObserver<RemoveMetadataAttributeMutation.Data, Object>(emitter, OpenBleamServicesException.class) {
                    @Override
                    public void onResponseSuccess(RemoveMetadataAttributeMutation.Data data) {
                        emitter.onSuccess(Observable.empty());
                    }
                }));
    }

    @Override
    public Observable<Object> uploadThingImage(final URI thingId, final String base64StringImage) {
        LOG.i();

        Utils.checkNotNull(thingId, "thingId parameter cannot be null");
        Utils.checkNotNull(base64StringImage, "base64StringImage parameter cannot be null");

        // The upload runs inside Observable.create, so it starts on subscription. A Base64 decode
        // error thrown here is caught by RxJava and delivered to the subscriber as onError.
        return Observable.create(emitter -> {
            // Multipart body
            final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // The bucket id comes from the store's assetPicture bucket name and is placed into the
            // mutation text below.
            final String bucketId = OpenBleamStore.BucketIds.assetPicture.name;
            // The part name "assetPicture" must match partName in the mutation. The file name is
            // the thing id, and the decoded bytes are always labelled PNG whatever they contain.
            builder.addFormDataPart("assetPicture", thingId.toString(), RequestBody.create(UploadResourceUtils.MEDIA_TYPE_PNG, Base64.decode(base64StringImage, Base64.DEFAULT)));

            // GraphQL mutation
            final String mutation = "{ " +
                    "\"query\": \"mutation { " +
                    "storeResource(input: { " +
                    "bucketId: \\\"" + bucketId + "\\\" " +
                    "partName: \\\"assetPicture\\\" " +
                    "detectMediaType: true " +
                    "overwrite: true " +
                    "}) { " +
                    "resource { " +
                    "name " +
                    "link(options: {downloadMode: OPEN}) { " +
                    "href " +
                    "} " +
                    "} " +
                    "} " +
                    "}" +
                    "\" " +
                    "}";

            // The full mutation text is logged at debug level, including the bucket id.
            LOG.d("mutation: %s", mutation);

            // Upload resource
            new UploadResourceUtils.Builder()
                    .okHttpClient(getOkHttpClient())
                    .graphQlUrl(getGraphQlUrl("store", getTenant()))
                    .mutation(mutation)
                    .multipartBody(builder)
                    .subscriber(emitter)
                    .build()
                    .upload();
        });
    }

    /**
     * The image branch also reads the workspace node id to build the URL, so the image URL is set
     * only when a workspace is present. Metadata produces a map whenever metadata is present, even
     * an empty one, and the last value wins on a duplicate key.
     */
    final Thing getThingModelFromThingViewFragment(ThingViewFragment thingViewFragment) {
        Thing thing = new Thing(thingViewFragment.getId());
        if (thingViewFragment.getNameAttribute() != null) {
            // When the name attribute is present, its fragments chain is read without further
            // checks.
            thing.setName(thingViewFragment.getNameAttribute().getFragments().getAttributeFragment().getValue());
        }

        if (thingViewFragment.getWorkspace() != null) {
            thing.setWorkspaceId(thingViewFragment.getWorkspace().getNodeId());
        }

        if (thingViewFragment.getImage() != null && thingViewFragment.getWorkspace() != null) {
            // The stored image value and the workspace node id are turned into a usable URL by the
            // OpenBleamStore singleton.
            thing.setImage_url(OpenBleamStore.getInstance().getImageUrl(thingViewFragment.getImage().getFragments().getAttributeFragment().getValue(), thingViewFragment.getWorkspace().getNodeId()));
        }

        thing.setLabels(thingViewFragment.getLabels());

        if (thingViewFragment.getUniqueId() != null) {
            thing.setUniqueId(thingViewFragment.getUniqueId().getFragments().getAttributeFragment().getValue());
        }

        if (thingViewFragment.getMetadata() != null) {
            Map<String, String> hashMapAttributes = new HashMap<>();
            // Both the key and the value come from each attribute's nested attribute fragment.
            for (ThingViewFragment.Attribute attribute : thingViewFragment.getMetadata().getAttributes()) {
                hashMapAttributes.put(attribute.getFragments().getAttributeFragment().getKey(), attribute.getFragments().getAttributeFragment().getValue());
            }
            thing.setMetadataAttributes(hashMapAttributes);
        }

        if (thingViewFragment.getNameAttribute() != null) {
            // Attribute keys are recorded beside their values, each only when its attribute object
            // is present.
            thing.setNameAttributeKey(thingViewFragment.getNameAttribute().getFragments().getAttributeFragment().getKey());
        }

        if (thingViewFragment.getImage() != null) {
            // The image key is set whenever an image exists, even without a workspace, so a Thing
            // can carry an image key but no image URL.
            thing.setImageAttributeKey(thingViewFragment.getImage().getFragments().getAttributeFragment().getKey());
        }

        if (thingViewFragment.getUniqueId() != null) {
            thing.setUniqueIdAttributeKey(thingViewFragment.getUniqueId().getFragments().getAttributeFragment().getKey());
        }

        return thing;
    }

    @Override
    public Single<Thing> createThingFromShapeAndPair(URI workspaceUri, URI thingShapeId, String nameAttributeValue) {
        LOG.i();

        // Workspace and shape are required, while the name may be null and is passed as an
        // optional input.
        Utils.checkNotNull(workspaceUri, "workspaceId parameter cannot be null");
        Utils.checkNotNull(thingShapeId, "thingShapeId parameter cannot be null");

        return Single.create(emitter -> Rx2Apollo
                .from(getApolloClientBuilder(emitter, getSubDomain())
                        .build()
                        .mutate(new CreateThingFromShapeAndPairMutation(thingShapeId, workspaceUri, Input.fromNullable(nameAttributeValue))))
                .subscribe(new OpenBleamResponseObserver<CreateThingFromShapeAndPairMutation.Data, Thing>(emitter, OpenBleamServicesException.class) {
                    @Override
                    public void onResponseSuccess(CreateThingFromShapeAndPairMutation.Data data) {
                        // Each level of the creation payload is checked, because a missing level
                        // would otherwise throw inside the observer instead of reporting a data
                        // error.
                        if (data == null || data.getCreateThing() == null || data.getCreateThing().getThing() == null) {
                            onResponseSuccessDataError(emitter);
                        } else {
                            // The created thing goes through the same view mapper as getThingById,
                            // so it gets the same fields, keys and resolved image URL.
                            emitter.onSuccess(getThingModelFromThingViewFragment(data.getCreateThing().getThing().getFragments().getThingViewFragment()));
                        }
                    }
                }));
    }

}
