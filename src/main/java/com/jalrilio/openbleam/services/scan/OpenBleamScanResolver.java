/*
 * Resolves a scanned bleam into a Cover for the CoverResolver caller. It combines a locally stored
 * Scan with the result of a remote scenario request, following a cache policy chosen through the
 * Builder. resolve stores the bleam and the callback, clears the previous result, then runs the
 * local lookup, the remote request or both, in the order the policy sets. The local and remote
 * paths share mScanResult and mLocallyLoadedCover, so a remote cover is only delivered again when
 * it differs from the one already shown. Errors fall back to bundled asset covers or to a null
 * cover, depending on the fallback policy.
 */
package com.jalrilio.openbleam.services.scan;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jalrilio.mdk.adele.Adele;
import com.jalrilio.mdk.adele.Logger;
import com.jalrilio.mdk.state.CoverResolver;
import com.jalrilio.mdk.tag.Bleam;
import com.jalrilio.mdk.uv.Cover;
import com.jalrilio.openbleam.services.common.OpenBleamServices;
import com.jalrilio.openbleam.services.common.data.model.Scan;
import com.jalrilio.openbleam.services.common.event.ServiceRxBus;
import com.jalrilio.openbleam.services.common.exception.BleamNotRecognizeException;
import com.jalrilio.openbleam.services.common.utils.AssetsUtils;
import com.jalrilio.openbleam.services.common.utils.ColetteUtils;
import com.jalrilio.openbleam.services.common.utils.SystemUtils;
import com.jalrilio.openbleam.services.common.utils.Utils;
import com.jalrilio.openbleam.services.scan.event.OnScanUpdatedEvent;
import com.jalrilio.openbleam.services.scenario.OpenBleamScenario;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.Date;

@SuppressLint("CheckResult")
public class OpenBleamScanResolver extends OpenBleamServices implements CoverResolver {

    private final static Logger LOG = Adele.getLogger(OpenBleamScanResolver.class.getName());

    public enum FallbackPolicy {
        /** Build the cover from the result of the scenario */
        returnFromScenario,
        /** Nothing to be returned following the scenario error */
        none
    }

    public enum CachePolicy {
        /** Load the coverable from cache, fetch it from "scenario" only if nothing is cached */
        returnCacheDataElseFetch,
        /** Load from network ignoring cache data */
        fetchIgnoringCacheData,
        /** Load from cache only, never fetch from network */
        returnCacheDataDontFetch,
        /** Return data from cache then always get data from "scenario" */
        returnCacheDataAndFetch
    }

    /**
     * Selects which bundled design JSON setErrorCover loads: SERVER for missing or failed results,
     * NOT_RECOGNIZED when the scenario fails with BleamNotRecognizeException.
     */
    enum ErrorCoverType {
        SERVER,
        NOT_RECOGNIZED
    }

    private OpenBleamScan mOpenBleamScan;

    private CachePolicy mCachePolicy;
    private FallbackPolicy mFallbackPolicy;
    private Consumer<Scan> mOnSuccess;
    private Consumer<? super Throwable> mOnError;
    private boolean mSaveUnidentifiedScanInHistoric;
    private OnCoverReceive mOnCoverReceive;
    private Bleam mBleam;
    /**
     * Scan for the current resolve call. Null means neither the local store nor the scenario has
     * produced one yet, and onScenarioError uses this to choose between showing an error cover and
     * updating the stored scan.
     */
    private Scan mScanResult;
    /**
     * Cover already delivered from the local store during this resolve call; the remote success
     * path compares against it so an identical cover is not sent twice.
     */
    private Cover mLocallyLoadedCover;

    /**
     * Options left unset keep these defaults: cache first with a remote fetch on a miss, scenario
     * fallback, no saving of unidentified scans, and no callbacks, which the constructor replaces
     * with logging consumers.
     */
    public static class Builder {

        private CachePolicy cachePolicy = CachePolicy.returnCacheDataElseFetch;
        private FallbackPolicy fallbackPolicy = FallbackPolicy.returnFromScenario;
        private boolean saveUnidentifiedScanInHistoric;
        private Consumer<Scan> onSuccess;
        private Consumer<? super Throwable> onError;
        private Context mAppContext;

        public Builder(Context context) {
            mAppContext = Utils.checkNotNull(context, "context is null");
        }

        public Builder cachePolicy(CachePolicy cachePolicy){
            this.cachePolicy = Utils.checkNotNull(cachePolicy, "cachePolicy is null");
            return this;
        }

        public Builder fallbackErrorPolicy(FallbackPolicy fallbackPolicy){
            this.fallbackPolicy = Utils.checkNotNull(fallbackPolicy, "fallbackPolicy is null");
            return this;
        }

        public Builder onSuccess(Consumer<Scan> onSuccess){
            this.onSuccess = Utils.checkNotNull(onSuccess, "onSuccess is null");
            return this;
        }

        public Builder onError(Consumer<? super Throwable> onError){
            this.onError = Utils.checkNotNull(onError, "onError is null");
            return this;
        }

        public Builder saveUnidentifiedScanInHistoric(boolean save){
            this.saveUnidentifiedScanInHistoric = save;
            return this;
        }

        public OpenBleamScanResolver build() {
            return new OpenBleamScanResolver(cachePolicy, fallbackPolicy, onSuccess, onError, saveUnidentifiedScanInHistoric);
        }
    }

    private OpenBleamScanResolver(CachePolicy cachePolicy, FallbackPolicy fallbackPolicy, Consumer<Scan> onSuccess, Consumer<? super Throwable> onError, boolean saveUnidentifiedScanInHistoric) {
        mCachePolicy = cachePolicy;
        mFallbackPolicy = fallbackPolicy;
        mOnSuccess = onSuccess;
        // A missing callback becomes a logging consumer so fetchFromRemoteScenario can always hand
        // it to doAfterSuccess and doOnError, which as RxJava operators reject null arguments.
        if (mOnSuccess == null) {
            mOnSuccess = (scanResult -> LOG.d("onSuccess callback consumer has not been overridden"));
        }
        mOnError = onError;
        if (mOnError == null) {
            mOnError = (throwable -> LOG.d("onError callback consumer has not been overridden"));
        }
        mSaveUnidentifiedScanInHistoric = saveUnidentifiedScanInHistoric;
        mOpenBleamScan = OpenBleamScan.getInstance();
    }

    @Override
    protected void addCustomTypeAdapters() {}

    @Override
    protected String getSubDomain() {
        return null;
    }

    @Override
    public void resolve(Bleam bleam, OnCoverReceive onCoverReceive) {
        LOG.i();
        try {
            String ubcode = bleam.getUbcode();
            LOG.d("ubcode detected: %s", ubcode);
            // The scanned event is posted before any lookup, so it is sent even when resolution
            // later fails.
            ColetteUtils.postUbcodeScannedEvent(sAppContext, ubcode);
            mBleam = bleam;
            mOnCoverReceive = onCoverReceive;
            // Both are reset because the resolver keeps state across calls; a leftover scan would
            // make onScenarioError save the old scan instead of showing an error cover, and a
            // leftover cover would suppress delivery of the new one.
            mScanResult = null;
            mLocallyLoadedCover = null;
            switch (mCachePolicy) {
                // Any stored scan, even one without a coverable that produced an error cover,
                // skips the remote request here.
                case returnCacheDataElseFetch:
                    fetchFromLocalDatabase();
                    if (mScanResult == null) {
                        fetchFromRemoteScenario();
                    }
                    break;
                case fetchIgnoringCacheData:
                    fetchFromRemoteScenario();
                    break;
                case returnCacheDataDontFetch:
                    fetchFromLocalDatabase();
                    break;
                // The local lookup blocks and finishes first, so mLocallyLoadedCover is already
                // set when the remote result is compared against it.
                case returnCacheDataAndFetch:
                    fetchFromLocalDatabase();
                    fetchFromRemoteScenario();
                    break;
            }
        } catch (Exception e) {
            // Exceptions thrown while setting up go through the same fallback as a failed scenario
            // request.
            onScenarioError(e);
        }
    }

    private void fetchFromLocalDatabase() {
        LOG.d();
        try {
            // blockingGet waits on the calling thread; when the lookup fails, mScanResult ends up
            // null and the failure is only logged, which resolve treats as a cache miss.
            mScanResult = mOpenBleamScan.getByUbcode(getUbcode())
                    .onErrorReturn(throwable -> null)
                    .doOnError(Throwable::printStackTrace)
                    .blockingGet();
            if (mScanResult != null) {
                if (mScanResult.hasCoverable()) {
                    mLocallyLoadedCover = buildCover();
                    mOnCoverReceive.process(mLocallyLoadedCover);
                } else {
                    // A stored scan with no coverable is shown as a server error cover, and
                    // because mScanResult is now set, returnCacheDataElseFetch does not fetch
                    // remotely.
                    setErrorCover(ErrorCoverType.SERVER);
                }
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    private void fetchFromRemoteScenario() {
        LOG.d();
        try {
            // On error the fallback runs before the caller's onError; on success the cover is
            // delivered and the scan stored before the caller's onSuccess receives the Scan.
            OpenBleamScenario.getInstance()
                    .submitEvent(getUbcode())
                    .doOnError(throwable -> OpenBleamScanResolver.this.onScenarioError(throwable))
                    .doOnSuccess(onScenarioSubmitEventSuccess())
                    .doAfterSuccess(mOnSuccess)
                    .doOnError(mOnError)
                    .subscribe();
        } catch (Throwable e) {
            onScenarioError(e);
        }
    }

    private Consumer<Scan> onScenarioSubmitEventSuccess() {
        LOG.d();
        return scanResult -> {
            mScanResult = scanResult;
            // A successful but empty result is handled like a server failure.
            if (mScanResult == null) {
                setErrorCover(ErrorCoverType.SERVER);
            } else {
                LOG.d("%s", scanResult.toString());
                Cover cover = null;
                // A scan matched to a thing is persisted for later cache hits. Without a thing,
                // any stored scan for this ubcode is deleted and listeners are told through
                // OnScanUpdatedEvent.
                if (scanResult.getThing() != null) {
                    mOpenBleamScan.saveOrUpdate(scanResult)
                            .doOnError(LOG::e)
                            .subscribe();
                    cover = buildCover();
                } else {
                    mOpenBleamScan.deleteByUbcode(mScanResult.getBleam().getUbcode())
                            .doOnError(LOG::e)
                            .doOnSuccess(o -> ServiceRxBus.INSTANCE.publish(new OnScanUpdatedEvent(mScanResult)))
                            .subscribe();
                    // returnFromScenario still builds the scenario's cover for a bleam with no
                    // thing, while none delivers null.
                    switch (mFallbackPolicy) {
                        case returnFromScenario:
                            cover = buildCover();
                            break;
                        case none:
                            cover = buildNoneCover();
                            break;
                    }
                }
                // Without a locally loaded cover the remote one is always delivered, even when it
                // is null.
                if (mLocallyLoadedCover == null) {
                    mOnCoverReceive.process(cover);
                } else {
                    // With a local cover already shown, the remote one is delivered only if it is
                    // non-null and its template, design, bindings or sources text differs; for
                    // example, a changed bindings string alone triggers a second process call.
                    if (cover != null && (!cover.getHtmlOfTemplate().equals(mLocallyLoadedCover.getHtmlOfTemplate())
                            || !cover.getJsonOfDesign().equals(mLocallyLoadedCover.getJsonOfDesign())
                            || !cover.getJsonOfBindings().equals(mLocallyLoadedCover.getJsonOfBindings())
                            || !cover.getJsonOfSources().equals(mLocallyLoadedCover.getJsonOfSources()))) {
                        mOnCoverReceive.process(cover);
                    }
                }
            }
        };
    }

    /**
     * With no scan for this call, the fallback policy picks between an error cover and a null
     * cover. If a cached scan was already delivered, no new cover is sent; only the scan's updated
     * date is refreshed and saved.
     */
    private void onScenarioError(Throwable throwable) {
        LOG.e(throwable);
        if (mScanResult == null) {
            switch (mFallbackPolicy) {
                case returnFromScenario:
                    if (throwable instanceof BleamNotRecognizeException) {
                        setErrorCover(ErrorCoverType.NOT_RECOGNIZED);
                    } else {
                        // Only the generic failure branch records an unidentified scan; bleams
                        // reported as not recognised are never saved here.
                        saveWrongScanIfRequired();
                        setErrorCover(ErrorCoverType.SERVER);
                    }
                    break;
                case none:
                    mOnCoverReceive.process(buildNoneCover());
                    break;
            }
        } else {
            mScanResult.setUpdatedDate(new Date());
            OpenBleamScan.getInstance()
                    .saveOrUpdate(mScanResult)
                    .doOnError(LOG::e)
                    .subscribe();
        }
    }

    /**
     * Error covers share one bundled HTML template with a localised design, and use empty JSON
     * arrays for bindings and sources.
     */
    private void setErrorCover(ErrorCoverType errorCoverType) {
        String htmlTemplate = AssetsUtils.loadAssetTextAsString(sAppContext, "cover-reference-fallbacks.html");
        String jsonDesign = getDesignJsonFileByUserLanguage(errorCoverType);
        mOnCoverReceive.process(new Cover(htmlTemplate, jsonDesign, "[]", "[]"));
    }

    private String getDesignJsonFileByErrorCoverType(ErrorCoverType errorCoverType) {
        String jsonDesignFileName;
        switch (errorCoverType) {
            case NOT_RECOGNIZED:
                jsonDesignFileName = "design-not_recognized_error";
                break;
            case SERVER:
            default:
                jsonDesignFileName = "design-server_error";
        }
        return jsonDesignFileName;
     }

    /**
     * With NOT_RECOGNIZED and a language code of fr, this loads
     * design-not_recognized_error-fr.json, and if that asset yields null,
     * design-not_recognized_error-en.json instead.
     */
    private String getDesignJsonFileByUserLanguage(ErrorCoverType errorCoverType) {
        String designJsonFileName = getDesignJsonFileByErrorCoverType(errorCoverType);
        String englishDesignJsonFileName = String.format("%s-%s.json", designJsonFileName, "en");
        String languageCode = SystemUtils.getLanguage();
        String jsonDesign = AssetsUtils.loadAssetTextAsString(sAppContext, String.format("%s-%s.json", designJsonFileName, languageCode));
        return jsonDesign != null ? jsonDesign : AssetsUtils.loadAssetTextAsString(sAppContext, englishDesignJsonFileName);
    }

    /**
     * Template and design are loaded through CoverCacheService from each URL with its MD5, while
     * bindings and sources come straight from the scan. Returns null when the scan has no
     * coverable; I/O and download failures propagate to the caller's catch.
     */
    private Cover buildCover() throws IOException, DownloadCoverException {
        if (!mScanResult.hasCoverable()) return null;
        return new Cover(
                CoverCacheService.loadCoverTemplate(sAppContext, mScanResult.getCoverTemplateUrl(), mScanResult.getCoverTemplateMd5()),
                CoverCacheService.loadCoverDesign(sAppContext, mScanResult.getCoverDesignUrl(), mScanResult.getCoverDesignMd5()),
                mScanResult.getBindings(),
                mScanResult.getCoverSources()
        );
    }

    /**
     * When enabled in the builder, stores a minimal Scan holding a new event id, the current time,
     * the user id and the scanned ubcode.
     */
    private void saveWrongScanIfRequired(){
        if(mSaveUnidentifiedScanInHistoric) {
            Scan scan = new Scan(OpenBleamScenario.getEventId(getTenant()), new Date(), getUserId(), new com.jalrilio.openbleam.services.common.data.model.Bleam(mBleam.getUbcode()));
            OpenBleamScan.getInstance()
                    .saveOrUpdate(scan)
                    .doOnError(LOG::e)
                    .subscribe();
        }
    }

    /**
     * Returns null before the first resolve call.
     */
    public String getUbcode() {
        if (mBleam != null) {
            return mBleam.getUbcode();
        } else {
            return null;
        }
    }

    /**
     * The none fallback delivers its null cover through this method.
     */
    private Cover buildNoneCover() {
        return null;
    }

}
