/*
 * Builds Retrofit clients for the service's endpoints and exposes static methods that return
 * RxJava Observables of parsed model objects. init (or switchMode, which calls it) must run first
 * to create the shared Gson and the two interface proxies; each HTTP call then gets the stored
 * access token appended as a query parameter by an interceptor. Each public method passes the raw
 * Observable from a proxy through request(), which turns the envelope's status code into an
 * emission or an error, retries token failures, and moves work between threads. The method's own
 * map then parses the envelope's data field with Gson, copying loadmore for paged lists. All
 * shared state lives in static fields that init reassigns without synchronization.
 */
package vn.syvira.tevi.service;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.syvira.tevi.base.Constants;
import vn.syvira.tevi.base.TeviApplication;
import vn.syvira.tevi.model.Artist;
import vn.syvira.tevi.model.Channel;
import vn.syvira.tevi.model.FeedbackSubject;
import vn.syvira.tevi.model.Genre;
import vn.syvira.tevi.model.HomePageViewEnt;
import vn.syvira.tevi.model.ListArtistEnt;
import vn.syvira.tevi.model.ListChannelEnt;
import vn.syvira.tevi.model.ListVideoEnt;
import vn.syvira.tevi.model.LocalNotificationEnt;
import vn.syvira.tevi.model.NewsFeedWrapper;
import vn.syvira.tevi.model.Season;
import vn.syvira.tevi.model.TopKeywordEnt;
import vn.syvira.tevi.model.UserAccount;
import vn.syvira.tevi.model.Video;
import vn.syvira.tevi.model.VideoStream;
import vn.syvira.tevi.model.eventbus.UserNotLoginExceptionEvent;
import vn.syvira.tevi.model.network.NetworkResponse;
import vn.syvira.tevi.model.network.PopupEnt;
import vn.syvira.tevi.model.network.RelatedApp;
import vn.syvira.tevi.model.network.UpdateVersionEnt;
import vn.syvira.tevi.util.DebugLog;
import vn.syvira.tevi.util.PrefUtil;

public class NetworkService {

    /**
     * init picks one of these two constants as the Retrofit base URL according to
     * TeviApplication.isNetworkDevMode, unless the system property overrides it; Retrofit rejects
     * a base URL without a trailing slash, which both have.
     */
    public static final String TEVI_DEV_URL = "http://203.0.113.10:9100/v1/";
    public static final String TEVI_LIVE_URL = "https://api.video-service.example/v1/";

    /**
     * Log tag used when checkNetworkResponse logs a failed response.
     */
    static final String TAG = NetworkService.class.getSimpleName();
    /**
     * Null until init runs, as are commonApi and gson, so calling any public method before init
     * throws NullPointerException. Each init replaces the proxy; observables built earlier keep
     * the proxy they were created from, and only calls made afterwards use the new one.
     */
    private static TeviApi teviApi;
    /**
     * Package-visible, unlike teviApi; it serves the commons/ endpoints and is rebuilt together
     * with teviApi on every init.
     */
    static CommonApi commonApi;
    /**
     * Default-configured Gson, shared by the Retrofit converter and most mappers; the feedback,
     * news feed, log and notify-viewed mappers use TeviApplication.GSON instead.
     */
    static Gson gson;

    /**
     * The flag has to be stored before init because init reads it when choosing the base URL;
     * requests already built keep the old server and proxies.
     */
    public static void switchMode(boolean networkDevMode) {
        TeviApplication.isNetworkDevMode = networkDevMode;
        init();
    }

    public static void init() {
        gson = new Gson();
        // A fresh client on every init; interceptors run in the order added, so the token is
        // already in the URL when the logging interceptor sees the request.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Runs for every call on both proxies, including resubscribed ones, and reads the token
        // from PrefUtil each time a request is sent, so a token saved after a refresh is used
        // without rebuilding the client. Example: a GET to home/top-keyword goes out with
        // access_token=<stored token> in its query; a paged call keeps pageindex and pagesize and
        // gets access_token added after them.
        httpClient.addInterceptor(chain -> {
                    Request request = chain.request();
                    // addQueryParameter encodes the value and appends rather than replaces, so the
                    // search, login, version and notify-key calls carry the token both here and in
                    // their access_token form field.
                    HttpUrl url = request.url().newBuilder()
                            .addQueryParameter("access_token", PrefUtil.getNetworkApiToken().accessToken)
                            .build();
                    request = request.newBuilder()
                            .url(url)
                            .build();
                    return chain.proceed(request);
                }
        );
        // At Level.NONE the logging interceptor passes requests through without logging anything;
        // at BASIC or higher it would log each URL, access_token included.
        httpClient.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE));
        OkHttpClient client = httpClient.build();

        // The RxJava adapter lets the interface methods return Observable, and the Gson converter
        // decodes each body into NetworkResponse with the same gson the mappers use.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                // The system property tevi.api.url, when set, points the app at another server.
                .baseUrl(System.getProperty("tevi.api.url", TeviApplication.isNetworkDevMode ? TEVI_DEV_URL : TEVI_LIVE_URL))
                .client(client)
                .build();

        // Both interfaces are created from the one Retrofit instance, so they share the client,
        // its interceptors and the base URL.
        teviApi = retrofit.create(TeviApi.class);
        commonApi = retrofit.create(CommonApi.class);
    }

    /**
     * Paged list call: the page of videos and the envelope's loadmore flag travel together in
     * ListVideoEnt, so the caller knows whether pageIndex + 1 exists.
     */
    public static Observable<ListVideoEnt> getHomeVideos(int pageIndex, int pageSize) {
        return request(teviApi.getHomeVideos(pageIndex, pageSize))
                .map(networkResponse -> {
                    ListVideoEnt listVideoEnt = new ListVideoEnt();
                    // The anonymous TypeToken subclass keeps the generic element type at runtime;
                    // parsing with List.class would give Gson no element type and yield a list of
                    // maps instead of Video objects.
                    listVideoEnt.videos = gson.fromJson(networkResponse.data,
                            new TypeToken<List<Video>>() {
                            }.getType());
                    listVideoEnt.loadmore = networkResponse.loadmore;
                    return listVideoEnt;
                });
    }

    /**
     * Single-object endpoint: data is parsed straight into HomePageViewEnt and no loadmore is
     * copied.
     */
    public static Observable<HomePageViewEnt> getHomePage() {
        return request(teviApi.getHomePage())
                .map(networkResponse -> gson.fromJson(networkResponse.data,
                        HomePageViewEnt.class));
    }

    public static Observable<List<TopKeywordEnt>> getTopKeywords() {
        return request(teviApi.getTopKeywords())
                .map(networkResponse -> gson.fromJson(networkResponse.data,
                        new TypeToken<List<TopKeywordEnt>>() {
                        }.getType()));
    }

    /**
     * Parsing is delegated to the package-visible static mapper instead of an inline lambda.
     */
    public static Observable<ListVideoEnt> getDiscoveryNewVideos(int pageIndex, int pageSize) {
        return request(teviApi.getDiscoveryNewVideos(pageIndex, pageSize))
                .map(NetworkService::parseDiscoveryNewVideos);
    }

    /**
     * The static parse mappers are shared with the matching *Func classes of this package,
     * so each mapping is written once.
     */
    static ListVideoEnt parseDiscoveryNewVideos(NetworkResponse networkResponse) {
        // parseDiscoveryRecommendVideos and parseVideos both delegate here, so changing this body
        // changes the results of all three endpoints.
        ListVideoEnt listVideoEnt = new ListVideoEnt();
        listVideoEnt.videos = gson.fromJson(networkResponse.data,
                new TypeToken<List<Video>>() {
                }.getType());
        listVideoEnt.loadmore = networkResponse.loadmore;
        return listVideoEnt;
    }

    public static Observable<ListVideoEnt> getDiscoveryRecommendVideos(int pageIndex, int pageSize) {
        return request(teviApi.getDiscoveryRecommendVideos(pageIndex, pageSize))
                .map(NetworkService::parseDiscoveryRecommendVideos);
    }

    /**
     * The recommend endpoint returns the same envelope shape as the new-videos list, hence pure
     * delegation.
     */
    static ListVideoEnt parseDiscoveryRecommendVideos(NetworkResponse networkResponse) {
        return parseDiscoveryNewVideos(networkResponse);
    }

    public static Observable<ListChannelEnt> getDiscoveryChannels(int pageIndex, int pageSize) {
        return request(teviApi.getDiscoveryChannels(pageIndex, pageSize))
                .map(NetworkService::parseDiscoveryChannels);
    }

    /**
     * Channel counterpart of parseDiscoveryNewVideos; parseChannels delegates here too.
     */
    static ListChannelEnt parseDiscoveryChannels(NetworkResponse networkResponse) {
        ListChannelEnt listChannelEnt = new ListChannelEnt();
        listChannelEnt.channels = gson.fromJson(networkResponse.data,
                new TypeToken<List<Channel>>() {
                }.getType());
        listChannelEnt.loadmore = networkResponse.loadmore;
        return listChannelEnt;
    }

    /**
     * genreId is substituted into the path and type.getType() supplies the string for the type
     * query parameter.
     */
    public static Observable<ListVideoEnt> getVideos(String genreId, Constants.QueryParamType type, int pageIndex, int pageSize) {
        return request(teviApi.getVideos(genreId, type.getType(), pageIndex, pageSize))
                .map(NetworkService::parseVideos);
    }

    static ListVideoEnt parseVideos(NetworkResponse networkResponse) {
        return parseDiscoveryNewVideos(networkResponse);
    }

    /**
     * Same query shape as getVideos, against the channels/genre endpoint.
     */
    public static Observable<ListChannelEnt> getChannels(String genreId, Constants.QueryParamType type, int pageIndex, int pageSize) {
        return request(teviApi.getChannels(genreId, type.getType(), pageIndex, pageSize))
                .map(NetworkService::parseChannels);
    }

    static ListChannelEnt parseChannels(NetworkResponse networkResponse) {
        return parseDiscoveryChannels(networkResponse);
    }

    /**
     * Detail calls parse data into one model; a DATA_EMPTY or DATA_NOT_EXISTS response still
     * reaches this map because checkNetworkResponse lets those codes through.
     */
    public static Observable<Channel> getChannelDetail(String channelId) {
        return request(teviApi.getChannelDetail(channelId))
                .map(networkResponse -> gson.fromJson(networkResponse.data,
                        Channel.class));
    }

    /**
     * The rating is sent as the score query parameter of a GET; the emitted Boolean is whatever
     * the server put in data.
     */
    public static Observable<Boolean> rateChannel(String channelId, float rating) {
        return request(teviApi.rateChannel(channelId, rating))
                .map(networkResponse -> gson.fromJson(networkResponse.data,
                        Boolean.class));
    }

    public static Observable<Season> getSeasonDetail(String seasonId) {
        return request(teviApi.getSeasonDetail(seasonId))
                .map(networkResponse -> gson.fromJson(networkResponse.data,
                        Season.class));
    }

    /**
     * Returns the genre list for one genre id placed in the path.
     */
    public static Observable<List<Genre>> getGenres(String genreId) {
        return request(teviApi.getGenres(genreId))
                .map(networkResponse -> gson.fromJson(networkResponse.data,
                        new TypeToken<List<Genre>>() {
                        }.getType()));
    }

    public static Observable<List<Genre>> getMultiGenres() {
        // Joins the id of every PrimaryGenre in declaration order with hyphens: the constant with
        // ordinal 0 gets no prefix and each later one gets "-". With three constants whose ids are
        // A, B and C, the string grows as "A", then "A-B", then "A-B-C", which becomes one path
        // segment.
        String genreIds = "";
        for (Constants.PrimaryGenre genre : Constants.PrimaryGenre.values()) {
            genreIds += genre.ordinal() > 0 ? "-" + genre.getGenreId() : genre.getGenreId();
        }
        return request(teviApi.getMultiGenres(genreIds))
                .map(networkResponse -> gson.fromJson(networkResponse.data,
                        new TypeToken<List<Genre>>() {
                        }.getType()));
    }

    public static Observable<Artist> getArtistDetail(String artistId) {
        return request(teviApi.getArtistDetail(artistId))
                .map(networkResponse -> gson.fromJson(networkResponse.data,
                        Artist.class));
    }

    public static Observable<Video> getVideoDetail(String videoId) {
        return request(teviApi.getVideoDetail(videoId))
                .map(networkResponse -> gson.fromJson(networkResponse.data,
                        Video.class));
    }

    public static Observable<VideoStream> getVideoStream(String videoId) {
        return request(teviApi.getVideoStream(videoId))
                .map(networkResponse -> gson.fromJson(networkResponse.data,
                        VideoStream.class));
    }


    public static Observable<ListVideoEnt> getSuggestedVideos(String videoId, Integer pageIndex, Integer pageSize) {
        return request(teviApi.getSuggestedVideos(videoId, pageIndex, pageSize))
                .map(networkResponse -> {
                    ListVideoEnt listVideoEnt = new ListVideoEnt();
                    listVideoEnt.videos = gson.fromJson(networkResponse.data,
                            new TypeToken<List<Video>>() {
                            }.getType());
                    listVideoEnt.loadmore = networkResponse.loadmore;
                    return listVideoEnt;
                });
    }

    /**
     * Same parsing as parseDiscoveryChannels, written inline.
     */
    public static Observable<ListChannelEnt> getSuggestedChannels(String channelId, int pageIndex, int pageSize) {
        return request(teviApi.getSuggestedChannels(channelId, pageIndex, pageSize))
                .map(networkResponse -> {
                    ListChannelEnt listChannelEnt = new ListChannelEnt();
                    listChannelEnt.channels = gson.fromJson(networkResponse.data,
                            new TypeToken<List<Channel>>() {
                            }.getType());
                    listChannelEnt.loadmore = networkResponse.loadmore;
                    return listChannelEnt;
                });
    }

    /**
     * Same parsing as parseDiscoveryNewVideos, written inline.
     */
    public static Observable<ListVideoEnt> getArtistVideos(String artistId, int pageIndex, int pageSize) {
        return request(teviApi.getArtistVideos(artistId, pageIndex, pageSize))
                .map(networkResponse -> {
                    ListVideoEnt listVideoEnt = new ListVideoEnt();
                    listVideoEnt.videos = gson.fromJson(networkResponse.data,
                            new TypeToken<List<Video>>() {
                            }.getType());
                    listVideoEnt.loadmore = networkResponse.loadmore;
                    return listVideoEnt;
                });
    }

    public static Observable<ListChannelEnt> getArtistChannels(String artistId, int pageIndex, int pageSize) {
        return request(teviApi.getArtistChannels(artistId, pageIndex, pageSize))
                .map(networkResponse -> {
                    ListChannelEnt listChannelEnt = new ListChannelEnt();
                    listChannelEnt.channels = gson.fromJson(networkResponse.data,
                            new TypeToken<List<Channel>>() {
                            }.getType());
                    listChannelEnt.loadmore = networkResponse.loadmore;
                    return listChannelEnt;
                });
    }

    /**
     * The token is read once here, when the call is built, and goes into the form body; the
     * interceptor separately adds the token current at send time to the query.
     */
    public static Observable<ListVideoEnt> searchVideosByKeyword(String keyword, int pageIndex, int pageSize) {
        return request(teviApi.searchVideosByKeyword(keyword, pageIndex, pageSize, PrefUtil.getNetworkApiToken().accessToken))
                .map(networkResponse -> {
                    ListVideoEnt listVideoEnt = new ListVideoEnt();
                    listVideoEnt.videos = gson.fromJson(networkResponse.data,
                            new TypeToken<List<Video>>() {
                            }.getType());
                    listVideoEnt.loadmore = networkResponse.loadmore;
                    return listVideoEnt;
                });
    }

    public static Observable<ListChannelEnt> searchChannelsByKeyword(String keyword, int pageIndex, int pageSize) {
        return request(teviApi.searchChannelsByKeyword(keyword, pageIndex, pageSize, PrefUtil.getNetworkApiToken().accessToken))
                .map(networkResponse -> {
                    ListChannelEnt listChannelEnt = new ListChannelEnt();
                    listChannelEnt.channels = gson.fromJson(networkResponse.data,
                            new TypeToken<List<Channel>>() {
                            }.getType());
                    listChannelEnt.loadmore = networkResponse.loadmore;
                    return listChannelEnt;
                });
    }

    /**
     * Artist counterpart of the two search calls above, parsing data as a list of Artist.
     */
    public static Observable<ListArtistEnt> searchArtistsByKeyword(String keyword, int pageIndex, int pageSize) {
        return request(teviApi.searchArtistsByKeyword(keyword, pageIndex, pageSize, PrefUtil.getNetworkApiToken().accessToken))
                .map(networkResponse -> {
                    ListArtistEnt listArtistEnt = new ListArtistEnt();
                    listArtistEnt.artists = gson.fromJson(networkResponse.data,
                            new TypeToken<List<Artist>>() {
                            }.getType());
                    listArtistEnt.loadmore = networkResponse.loadmore;
                    return listArtistEnt;
                });
    }

    /**
     * Posts the three fb values and the token as form fields to users/login-fb and parses the
     * resulting UserAccount.
     */
    public static Observable<UserAccount> loginFb(String fbUserId, String fbFullName, String fbEmail) {
        return request(teviApi.loginFb(fbUserId, fbFullName, fbEmail, PrefUtil.getNetworkApiToken().accessToken))
                .map(networkResponse -> gson.fromJson(networkResponse.data,
                        UserAccount.class));
    }

    /**
     * A GET with no parameters; the interceptor's access_token is the only value sent.
     */
    public static Observable<Boolean> logout() {
        return request(teviApi.logout())
                .map(networkResponse -> gson.fromJson(networkResponse.data,
                        Boolean.class));
    }

    /**
     * Subscribe and unsubscribe are GET endpoints carrying the id in the path; each emits the
     * server's Boolean result.
     */
    public static Observable<Boolean> subscribeChannel(String channelId) {
        return request(teviApi.subscribeChannel(channelId))
                .map(networkResponse -> gson.fromJson(networkResponse.data,
                        Boolean.class));
    }

    public static Observable<Boolean> unsubscribeChannel(String channelId) {
        return request(teviApi.unsubscribeChannel(channelId))
                .map(networkResponse -> gson.fromJson(networkResponse.data,
                        Boolean.class));
    }

    /**
     * Paged list of the user's subscribed channels, parsed like the other channel lists.
     */
    public static Observable<ListChannelEnt> getSubscribedChannels(int pageIndex, int pageSize) {
        return request(teviApi.getSubscribedChannels(pageIndex, pageSize))
                .map(networkResponse -> {
                    ListChannelEnt listChannelEnt = new ListChannelEnt();
                    listChannelEnt.channels = gson.fromJson(networkResponse.data,
                            new TypeToken<List<Channel>>() {
                            }.getType());
                    listChannelEnt.loadmore = networkResponse.loadmore;
                    return listChannelEnt;
                });
    }

    public static Observable<Boolean> subscribeVideo(String videoId) {
        return request(teviApi.subscribeVideo(videoId))
                .map(networkResponse -> gson.fromJson(networkResponse.data,
                        Boolean.class));
    }

    public static Observable<Boolean> unsubscribeVideo(String videoId) {
        return request(teviApi.unsubscribeVideo(videoId))
                .map(networkResponse -> gson.fromJson(networkResponse.data,
                        Boolean.class));
    }

    /**
     * Paged list of subscribed videos, parsed like the other video lists.
     */
    public static Observable<ListVideoEnt> getSubscribedVideos(int pageIndex, int pageSize) {
        return request(teviApi.getSubscribedVideos(pageIndex, pageSize))
                .map(networkResponse -> {
                    ListVideoEnt listVideoEnt = new ListVideoEnt();
                    listVideoEnt.videos = gson.fromJson(networkResponse.data,
                            new TypeToken<List<Video>>() {
                            }.getType());
                    listVideoEnt.loadmore = networkResponse.loadmore;
                    return listVideoEnt;
                });
    }

    /**
     * Parsed with TeviApplication.GSON rather than the local gson, so the result depends on that
     * instance's settings.
     */
    public static Observable<List<FeedbackSubject>> getFeedbackSubjects() {
        return request(teviApi.getFeedbackSubjects())
                .map(networkResponse -> TeviApplication.GSON.fromJson(networkResponse.data,
                        new TypeToken<List<FeedbackSubject>>() {
                        }.getType()));
    }

    public static Observable<Boolean> sendFeedback(int subjectId, String content, @Nullable String phone) {
        return request(teviApi.sendFeedback(subjectId, content, phone))
                .map(networkResponse -> TeviApplication.GSON.fromJson(networkResponse.data,
                        Boolean.class));
    }

    public static Observable<NewsFeedWrapper> getNewsFeed(int pageIndex, int pageSize) {
        return request(teviApi.getNewsFeed(pageIndex, pageSize))
                .map(networkResponse -> {
                    NewsFeedWrapper newsFeedWrapper = TeviApplication.GSON.fromJson(networkResponse.data,
                            NewsFeedWrapper.class);
                    // Only this mapper checks for a null parse result; when Gson yields null,
                    // loadmore is not copied and the observable emits null.
                    if (newsFeedWrapper != null) {
                        newsFeedWrapper.isMore = networkResponse.loadmore;
                    }
                    return newsFeedWrapper;
                });
    }

    /**
     * data is parsed as a plain list of strings.
     */
    public static Observable<List<String>> checkNewsFeed() {
        return request(teviApi.checkNewsFeed())
                .map(networkResponse -> TeviApplication.GSON.fromJson(networkResponse.data,
                        new TypeToken<List<String>>() {
                        }.getType()));
    }

    /**
     * Channel and genre views share the logs/viewed endpoint and are told apart by the type query
     * value.
     */
    public static Observable<Boolean> logViewedChannel(String channelId) {
        return request(teviApi.logViewed(channelId, "CHANNEL"))
                .map(networkResponse -> TeviApplication.GSON.fromJson(networkResponse.data,
                        Boolean.class));
    }

    public static Observable<Boolean> logViewedGenre(String primaryGenreId) {
        return request(teviApi.logViewed(primaryGenreId, "GENRE"))
                .map(networkResponse -> TeviApplication.GSON.fromJson(networkResponse.data,
                        Boolean.class));
    }

    /**
     * Played videos go to a separate endpoint with type VIDEO.
     */
    public static Observable<Boolean> logPlayed(String videoId) {
        return request(teviApi.logPlayed(videoId, "VIDEO"))
                .map(networkResponse -> TeviApplication.GSON.fromJson(networkResponse.data,
                        Boolean.class));
    }

    /**
     * Uses a package-visible static mapper, parsed with TeviApplication.GSON.
     */
    public static Observable<Boolean> logNotifyViewed(String id) {
        return request(teviApi.logNotifyViewed(id))
                .map(NetworkService::parseLogNotifyViewed);
    }

    static Boolean parseLogNotifyViewed(NetworkResponse networkResponse) {
        return TeviApplication.GSON.fromJson(networkResponse.data, Boolean.class);
    }

    /**
     * Common endpoints go through the same request() pipeline as the TeviApi ones, including
     * status checks and token retries.
     */
    public static Observable<List<RelatedApp>> getRelatedApps() {
        return request(commonApi.getRelatedApps())
                .map(NetworkService::parseRelatedApps);
    }

    static List<RelatedApp> parseRelatedApps(NetworkResponse networkResponse) {
        return gson.fromJson(networkResponse.data,
                new TypeToken<List<RelatedApp>>() {
                }.getType());
    }

    public static Observable<UpdateVersionEnt> checkVersion() {
        // TeviApplication.deviceInfo is serialized to a JSON string with the local gson and sent
        // as a form field; Gson turns a null object into the string "null".
        String deviceInfo = gson.toJson(TeviApplication.deviceInfo);
        return request(commonApi.checkVersion(deviceInfo, PrefUtil.getNetworkApiToken().accessToken))
                .map(NetworkService::parseCheckVersion);
    }

    static UpdateVersionEnt parseCheckVersion(NetworkResponse networkResponse) {
        return gson.fromJson(networkResponse.data, UpdateVersionEnt.class);
    }

    /**
     * gcmKey is sent as the notifykey form field together with the token read at build time.
     */
    public static Observable<Boolean> sendNotificationKey(String gcmKey) {
        return request(commonApi.sendNotificationKey(gcmKey, PrefUtil.getNetworkApiToken().accessToken))
                .map(NetworkService::parseSendNotificationKey);
    }

    static Boolean parseSendNotificationKey(NetworkResponse networkResponse) {
        return gson.fromJson(networkResponse.data, Boolean.class);
    }

    /**
     * data is parsed as a Long.
     */
    public static Observable<Long> getTimestamp() {
        return request(commonApi.getTimestamp())
                .map(NetworkService::parseTimestamp);
    }

    static Long parseTimestamp(NetworkResponse networkResponse) {
        return gson.fromJson(networkResponse.data, Long.class);
    }

    public static Observable<List<LocalNotificationEnt>> getLocalNotifications(Integer pageSize) {
        // Always asks for page 1, so only the size varies; a null pageSize leaves pagesize out of
        // the query.
        return request(commonApi.getLocalNotifications(1, pageSize))
                .map(NetworkService::parseLocalNotifications);
    }

    static List<LocalNotificationEnt> parseLocalNotifications(NetworkResponse networkResponse) {
        return gson.fromJson(networkResponse.data,
                new TypeToken<List<LocalNotificationEnt>>() {
                }.getType());
    }

    /**
     * Single popup object parsed from data.
     */
    public static Observable<PopupEnt> getAdsPopup() {
        return request(commonApi.getAdsPopup())
                .map(NetworkService::parseAdsPopup);
    }

    static PopupEnt parseAdsPopup(NetworkResponse networkResponse) {
        return gson.fromJson(networkResponse.data, PopupEnt.class);
    }

    //--- private functions --------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Perform a network request whatever it is with common operation regarding network response
     */
    private static Observable<NetworkResponse> request(Observable<NetworkResponse> observable) {
        // The caller's own map runs after the observeOn below, so the JSON parsing in every public
        // method happens on the Android main thread. The HTTP call and the status check run on a
        // new thread created for each subscription. On a token error the retry handler (one per
        // request() call) fetches a new token once and resubscribes, which repeats the request;
        // other errors, and any later token error, are handed on to the subscriber.
        return observable
                .flatMap(NetworkService::checkNetworkResponse)
                .retryWhen(new TokenRetryHandler())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Used as the flatMap step in request(): success, DATA_EMPTY and DATA_NOT_EXISTS pass the
     * response through unchanged, so empty data reaches the caller's mapper as a normal emission,
     * while every other outcome becomes an error that the retry handler examines.
     */
    static Observable<NetworkResponse> checkNetworkResponse(NetworkResponse networkResponse) {
        Observable<NetworkResponse> result;
        Throwable error = validateNetworkResponse(networkResponse);
        if (error == null || error instanceof DataEmptyException) {
            result = Observable.just(networkResponse);
        } else {
            if (error instanceof UserNotLoginException) {
                // Posted on the default EventBus before the error is emitted, so other EventBus
                // subscribers hear about USER_NOT_LOGIN even when the request's own subscriber
                // ignores errors.
                EventBus.getDefault().post(new UserNotLoginExceptionEvent());
            }
            // Every error path is logged, including token errors that are later retried.
            DebugLog.e(TAG, error);
            result = Observable.error(error);
        }
        return result;
    }

    /**
     * To make sure the network response of each request is consistently validated
     */
    private static Throwable validateNetworkResponse(NetworkResponse networkResponse) {
        // A missing envelope becomes a RuntimeException, not a TokenException.
        if (networkResponse == null) {
            return new RuntimeException("NetworkResponse null");
        }
        NetworkStatusCode statusCode = NetworkStatusCode.fromValue(networkResponse.code);
        // Example: code 999 matches no constant, fromValue returns null, and the request fails
        // with "NetworkStatusCode null for code = 999" instead of passing as success.
        if (statusCode == null) {
            return new RuntimeException("NetworkStatusCode null for code = " + networkResponse.code);
        }
        Throwable error = null;
        // Examples: 112 maps to TOKEN_EXPIRED and gives InvalidTokenException; 115 gives
        // TokenInvalidTimestampException; 200 gives DataEmptyException, which checkNetworkResponse
        // turns back into an emission.
        switch (statusCode) {
            case SUCCESS:
                break;
            case TOKEN_INVALID_TIMESTAMP:
                error = new TokenInvalidTimestampException();
                break;
            case TOKEN_INVALID:
            case TOKEN_EXPIRED:
            case TOKEN_EMPTY:
                error = new InvalidTokenException();
                break;
            case INVALID_REQUEST:
            case SYSTEM_ERROR:
            case ACCESS_DENIED:
                error = new RuntimeException("Request Error");
                break;
            case USER_NOT_LOGIN:
                error = new UserNotLoginException();
                break;
            case DATA_EMPTY:
            case DATA_NOT_EXISTS:
                error = new DataEmptyException();
                break;
            // Each of the eleven constants has a case above, so this branch is reached only if a
            // constant is added without one.
            default:
                error = new RuntimeException("Uncaught exception");
                break;
        }
        return error;
    }

    //--- models -------------------------------------------------------------------------------------------------------------------------------------------------------------------

    enum NetworkStatusCode {
        /**
         * Codes must stay unique, because fromValue returns the first constant whose code matches.
         */
        SUCCESS(0), // Success
        INVALID_REQUEST(103), // Yêu cầu không hợp lệs
        ACCESS_DENIED(104), // Truy cập không hợp lệ
        SYSTEM_ERROR(105), //Hệ thống đang bận
        TOKEN_EMPTY(110), // Mã token rỗng
        TOKEN_INVALID(111), // Mã token không tồn tại
        TOKEN_EXPIRED(112), // Mã token hết hạn
        TOKEN_INVALID_TIMESTAMP(115), // Timestamp không dung
        DATA_EMPTY(200), // Không có dữ liệu
        DATA_NOT_EXISTS(201), // Dữ liệu không tồn tại
        USER_NOT_LOGIN(203), // User chưa đăng kí
        ;

        private int code;

        NetworkStatusCode(int code) {
            this.code = code;
        }

        public int getStatusCode() {
            return code;
        }

        /**
         * Linear scan over values(), which returns a new array on each call; an unmatched code
         * gives null rather than an exception.
         */
        public static NetworkStatusCode fromValue(int code) {
            for (NetworkStatusCode networkStatusCode : values()) {
                if (networkStatusCode.getStatusCode() == code) {
                    return networkStatusCode;
                }
            }
            return null;
        }
    }

    /**
     * Common supertype of the two token failures, separate from the other exception types here;
     * these are checked exceptions delivered through Observable.error, never thrown.
     */
    static class TokenException extends Exception {
        public TokenException(String message) {
            super(message);
        }
    }

    /**
     * Used for the TOKEN_INVALID, TOKEN_EXPIRED and TOKEN_EMPTY codes.
     */
    private static class InvalidTokenException extends TokenException {
        public InvalidTokenException() {
            super("Invalid Token");
        }
    }

    /**
     * Used only for TOKEN_INVALID_TIMESTAMP.
     */
    private static class TokenInvalidTimestampException extends TokenException {
        public TokenInvalidTimestampException() {
            super("Token invalid timestamp");
        }
    }

    /**
     * Created only for USER_NOT_LOGIN, the one case in which checkNetworkResponse also posts
     * UserNotLoginExceptionEvent.
     */
    private static class UserNotLoginException extends Exception {
        public UserNotLoginException() {
            super("User not login");
        }
    }

    /**
     * Never reaches a subscriber: checkNetworkResponse recognises it and emits the response
     * instead.
     */
    private static class DataEmptyException extends Exception {
        public DataEmptyException() {
            super("Data empty");
        }
    }


    //--- interfaces ---------------------------------------------------------------------------------------------------------------------------------------------------------------

    interface CommonApi {
        /**
         * The form field names are sent verbatim, so renaming one changes the request the server
         * receives; the interceptor adds the current access_token to this call's query as well.
         */
        @FormUrlEncoded
        @POST("commons/token")
        Observable<NetworkResponse> getAccessToken(
                @Field("deviceinfo") String deviceInfo,
                @Field("timestamp") long timeStamp,
                @Field("md5") String key,
                @Field("refesh_token") String refreshToken);

        /**
         * Called by getRelatedApps; data holds a list of RelatedApp.
         */
        @GET("commons/app")
        Observable<NetworkResponse> getRelatedApps();

        @FormUrlEncoded
        @POST("commons/version")
        Observable<NetworkResponse> checkVersion(
                @Field("deviceinfo") String deviceInfo,
                @Field("access_token") String accessToken
        );

        @FormUrlEncoded
        @POST("commons/key-notify")
        Observable<NetworkResponse> sendNotificationKey(
                @Field("notifykey") String key,
                @Field("access_token") String accessToken
        );

        /**
         * No parameters beyond the interceptor's token.
         */
        @GET("commons/timestamp")
        Observable<NetworkResponse> getTimestamp();

        /**
         * pageSize is an Integer, so a null value drops pagesize from the query.
         */
        @GET("commons/local-notif")
        Observable<NetworkResponse> getLocalNotifications(
                @Query("pageindex") int pageIndex,
                @Query("pagesize") Integer pageSize
        );

        @GET("commons/popup")
        Observable<NetworkResponse> getAdsPopup();

    }

    public interface TeviApi {
        /**
         * Every method returns the raw envelope; parsing and status checks happen in the static
         * wrappers above.
         */
        @GET("home/indexv2")
        Observable<NetworkResponse> getHomePage();

        @GET("home/top-keyword")
        Observable<NetworkResponse> getTopKeywords();

        @GET("videos/discover/recommend")
        Observable<NetworkResponse> getDiscoveryRecommendVideos(
                @Query("pageindex") int pageIndex,
                @Query("pagesize") int pageSize
        );

        @GET("videos/discover/new")
        Observable<NetworkResponse> getDiscoveryNewVideos(
                @Query("pageindex") int pageIndex,
                @Query("pagesize") int pageSize
        );

        @GET("channels/discover")
        Observable<NetworkResponse> getDiscoveryChannels(
                @Query("pageindex") int pageIndex,
                @Query("pagesize") int pageSize
        );

        /**
         * Called by getHomeVideos.
         */
        @GET("home/video")
        Observable<NetworkResponse> getHomeVideos(
                @Query("pageindex") int pageIndex,
                @Query("pagesize") int pageSize
        );

        /**
         * Retrofit replaces {genreId} with the path-encoded argument.
         */
        @GET("videos/genre/{genreId}")
        Observable<NetworkResponse> getVideos(
                @Path("genreId") String genreId,
                @Query("type") String type,
                @Query("pageindex") int pageIndex,
                @Query("pagesize") int pageSize
        );

        /**
         * The detail and stream endpoints both take the video id as the {key} path segment.
         */
        @GET("videos/detail/{key}")
        Observable<NetworkResponse> getVideoDetail(
                @Path("key") String key
        );

        @GET("videos/stream/{key}")
        Observable<NetworkResponse> getVideoStream(
                @Path("key") String videoId
        );

        @GET("videos/suggest/{videoId}")
        Observable<NetworkResponse> getSuggestedVideos(
                @Path("videoId") String videoId,
                @Query("pageindex") Integer pageIndex,
                @Query("pagesize") Integer pageSize
        );

        @GET("videos/artist/{artistId}")
        Observable<NetworkResponse> getArtistVideos(
                @Path("artistId") String artistId,
                @Query("pageindex") int pageIndex,
                @Query("pagesize") int pageSize
        );

        @FormUrlEncoded
        @POST("searchs/video")
        Observable<NetworkResponse> searchVideosByKeyword(
                @Field("keyword") String keyword,
                @Field("pageindex") int pageIndex,
                @Field("pagesize") int pageSize,
                @Field("access_token") String accessToken
        );

        @GET("channels/genre/{genreId}")
        Observable<NetworkResponse> getChannels(
                @Path("genreId") String genreId,
                @Query("type") String type,
                @Query("pageindex") int pageIndex,
                @Query("pagesize") int pageSize
        );

        @GET("channels/detail/{channelId}")
        Observable<NetworkResponse> getChannelDetail(
                @Path("channelId") String channelId
        );

        /**
         * A GET carrying the rating as a query value, for example score=4.5.
         */
        @GET("channels/rating/{channelId}")
        Observable<NetworkResponse> rateChannel(
                @Path("channelId") String channelId,
                @Query("score") float score
        );

        @GET("channels/suggest/{channelId}")
        Observable<NetworkResponse> getSuggestedChannels(
                @Path("channelId") String channelId,
                @Query("pageindex") int pageIndex,
                @Query("pagesize") int pageSize
        );

        @GET("channels/artist/{artistId}")
        Observable<NetworkResponse> getArtistChannels(
                @Path("artistId") String artistId,
                @Query("pageindex") int pageIndex,
                @Query("pagesize") int pageSize
        );

        @FormUrlEncoded
        @POST("searchs/channel")
        Observable<NetworkResponse> searchChannelsByKeyword(
                @Field("keyword") String keyword,
                @Field("pageindex") int pageIndex,
                @Field("pagesize") int pageSize,
                @Field("access_token") String accessToken
        );

        @GET("seasons/detail/{seasonId}")
        Observable<NetworkResponse> getSeasonDetail(
                @Path("seasonId") String seasonId
        );

        @GET("genres/list/{genreId}")
        Observable<NetworkResponse> getGenres(
                @Path("genreId") String genreId
        );

        /**
         * Receives the hyphen-joined ids built by getMultiGenres as a single segment.
         */
        @GET("genres/multi-list/{genreIds}")
        Observable<NetworkResponse> getMultiGenres(
                @Path("genreIds") String genreIds
        );

        @GET("artists/detail/{artistId}")
        Observable<NetworkResponse> getArtistDetail(
                @Path("artistId") String artistId
        );

        @FormUrlEncoded
        @POST("searchs/artist")
        Observable<NetworkResponse> searchArtistsByKeyword(
                @Field("keyword") String keyword,
                @Field("pageindex") int pageIndex,
                @Field("pagesize") int pageSize,
                @Field("access_token") String accessToken
        );


        @FormUrlEncoded
        @POST("users/login-fb")
        Observable<NetworkResponse> loginFb(
                @Field("fbUserId") String fbUserId,
                @Field("fbFullName") String fbFullName,
                @Field("fbEmail") String fbEmail,
                @Field("access_token") String accessToken
        );

        /**
         * Logout is a plain GET identified only by the query token.
         */
        @GET("users/logout")
        Observable<NetworkResponse> logout();

        @GET("users/subscribe-channel/{channelId}")
        Observable<NetworkResponse> subscribeChannel(
                @Path("channelId") String channelId
        );

        @GET("users/unsubscribe-channel/{channelId}")
        Observable<NetworkResponse> unsubscribeChannel(
                @Path("channelId") String channelId
        );

        @GET("users/list-channel")
        Observable<NetworkResponse> getSubscribedChannels(
                @Query("pageindex") int pageIndex,
                @Query("pagesize") int pageSize
        );

        @GET("users/subscribe-video/{videoId}")
        Observable<NetworkResponse> subscribeVideo(
                @Path("videoId") String videoId
        );

        @GET("users/unsubscribe-video/{videoId}")
        Observable<NetworkResponse> unsubscribeVideo(
                @Path("videoId") String videoId
        );

        @GET("users/list-video")
        Observable<NetworkResponse> getSubscribedVideos(
                @Query("pageindex") int pageIndex,
                @Query("pagesize") int pageSize
        );

        @GET("users/get-feedback")
        Observable<NetworkResponse> getFeedbackSubjects();

        /**
         * phone may be null, in which case Retrofit omits it from the form.
         */
        @FormUrlEncoded
        @POST("users/feedback")
        Observable<NetworkResponse> sendFeedback(
                @Field("subjectId") int subjectId,
                @Field("content") String content,
                @Field("phone") String phone
        );

        /**
         * Serves getNewsFeed, whose data parses to NewsFeedWrapper.
         */
        @GET("users/video-suggest")
        Observable<NetworkResponse> getNewsFeed(
                @Query("pageindex") int pageIndex,
                @Query("pagesize") int pageSize
        );

        @GET("users/check-notify")
        Observable<NetworkResponse> checkNewsFeed();

        /**
         * Shared by logViewedChannel and logViewedGenre, which pass CHANNEL or GENRE as type.
         */
        @GET("logs/viewed/{id}")
        Observable<NetworkResponse> logViewed(
                @Path("id") String id,
                @Query("type") String type
        );

        @GET("logs/played/{id}")
        Observable<NetworkResponse> logPlayed(
                @Path("id") String id,
                @Query("type") String type
        );

        /**
         * Called by logNotifyViewed with the notification id in the path.
         */
        @GET("logs/notify-viewed/{id}")
        Observable<NetworkResponse> logNotifyViewed(
                @Path("id") String id
        );

    }
    //------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

}
