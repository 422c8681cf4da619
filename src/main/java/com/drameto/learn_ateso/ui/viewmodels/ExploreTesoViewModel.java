package com.drameto.learn_ateso.ui.viewmodels;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PageKeyedDataSource;
import androidx.paging.PagedList;

import com.drameto.learn_ateso.data.AtesoRepository;
import com.drameto.learn_ateso.data.network.ArticlesListDataFactory;
import com.drameto.learn_ateso.data.network.ArticlesListDataSource;
import com.drameto.learn_ateso.data.network.DraftArticlesListDataFactory;
import com.drameto.learn_ateso.data.network.DraftArticlesListDataSource;
import com.drameto.learn_ateso.data.network.DraftEventListDataFactory;
import com.drameto.learn_ateso.data.network.DraftEventListDataSource;
import com.drameto.learn_ateso.data.network.DraftHeritageListDataFactory;
import com.drameto.learn_ateso.data.network.DraftHeritageListDataSource;
import com.drameto.learn_ateso.data.network.EventListDataFactory;
import com.drameto.learn_ateso.data.network.EventListDataSource;
import com.drameto.learn_ateso.data.network.HeritageListDataFactory;
import com.drameto.learn_ateso.data.network.HeritageListDataSource;
import com.drameto.learn_ateso.data.network.InterestedEventListDataFactory;
import com.drameto.learn_ateso.data.network.InterestedEventListDataSource;
import com.drameto.learn_ateso.data.network.LikedArticlesListDataFactory;
import com.drameto.learn_ateso.data.network.LikedArticlesListDataSource;
import com.drameto.learn_ateso.data.network.LikedHeritageListDataFactory;
import com.drameto.learn_ateso.data.network.LikedHeritageListDataSource;
import com.drameto.learn_ateso.data.network.PostedArticlesListDataFactory;
import com.drameto.learn_ateso.data.network.PostedArticlesListDataSource;
import com.drameto.learn_ateso.data.network.PostedEventListDataFactory;
import com.drameto.learn_ateso.data.network.PostedEventListDataSource;
import com.drameto.learn_ateso.data.network.PostedHeritageListDataFactory;
import com.drameto.learn_ateso.data.network.PostedHeritageListDataSource;
import com.drameto.learn_ateso.models.Article;
import com.drameto.learn_ateso.models.Event;
import com.drameto.learn_ateso.models.Heritage;
import com.drameto.learn_ateso.ui.activities.ArticleDetailsActivity;
import com.drameto.learn_ateso.ui.activities.EventDetailsActivity;
import com.drameto.learn_ateso.ui.activities.HeritageDetailsActivity;
import com.drameto.learn_ateso.ui.activities.MyArticlesActivity;
import com.drameto.learn_ateso.ui.activities.MyEventsActivity;
import com.drameto.learn_ateso.ui.activities.MyHeritageActivity;

import java.io.File;

/**
 * Holds one paged list for each of twelve feeds: browsed, draft, posted, and liked or interested,
 * for articles, heritage and events. Every write is forwarded to the repository. The lists are
 * built once, in the constructor, so they live as long as the ViewModel. Observers that re-attach
 * after the activity is recreated get the same LiveData with its already loaded pages.
 */
public class ExploreTesoViewModel extends ViewModel {

    private AtesoRepository mRepository;
    private Context mContext;

    //Article data factory instances
    public ArticlesListDataFactory articlesListDataFactory;
    public DraftArticlesListDataFactory draftArticlesListDataFactory;
    public PostedArticlesListDataFactory postedArticlesListDataFactory;
    public LikedArticlesListDataFactory likedArticlesListDataFactory;
    //Heritage data factory instances
    public HeritageListDataFactory heritageListDataFactory;
    public DraftHeritageListDataFactory draftHeritageListDataFactory;
    public PostedHeritageListDataFactory postedHeritageListDataFactory;
    public LikedHeritageListDataFactory likedHeritageListDataFactory;
    //Event data factory instances
    public EventListDataFactory eventListDataFactory;
    public DraftEventListDataFactory draftEventListDataFactory;
    public PostedEventListDataFactory postedEventListDataFactory;
    public InterestedEventListDataFactory interestedEventListDataFactory;

    //Live data source
    private LiveData<PageKeyedDataSource<Integer, Article>> liveDataSource;

    private LiveData<PageKeyedDataSource<Integer, Heritage>> heritageLiveDataSource;

    //Live data sources
    private DataSource<Integer, Article> articleDataSource;
    private DataSource<Integer, Article> draftArticlesDataSource;
    private DataSource<Integer, Article> postedArticlesDataSource;
    private DataSource<Integer, Article> likedArticlesDataSource;

    private DataSource<Integer, Heritage> heritageDataSource;
    private DataSource<Integer, Heritage> draftHeritageDataSource;
    private DataSource<Integer, Heritage> postedHeritageDataSource;
    private DataSource<Integer, Heritage> likedHeritageDataSource;

    private DataSource<Integer, Event> eventLiveDataSource;
    private DataSource<Integer, Event> postedEventDataSource;
    private DataSource<Integer, Event> interestedEventDataSource;
    private DataSource<Integer, Event> draftEventDataSource;

    //PagedList
    private LiveData<PagedList<Article>> articlesPagedList;
    private LiveData<PagedList<Article>> draftArticlesPagedList;
    private LiveData<PagedList<Article>> postedArticlesPagedList;
    private LiveData<PagedList<Article>> likedArticlesPagedList;

    private LiveData<PagedList<Heritage>> heritagePagedList;
    private LiveData<PagedList<Heritage>> draftHeritagePagedList;
    private LiveData<PagedList<Heritage>> postedHeritagePagedList;
    private LiveData<PagedList<Heritage>> likedHeritagePagedList;

    private LiveData<PagedList<Event>> eventPagedList;
    private LiveData<PagedList<Event>> postedEventPagedList;
    private LiveData<PagedList<Event>> interestedEventPagedList;
    private LiveData<PagedList<Event>> draftEventPagedList;

    public ExploreTesoViewModel(AtesoRepository mRepository, Context context){
        this.mRepository = mRepository;
        this.mContext = context;

        // Only the browsed-articles factory receives the context; the other eleven factories are
        // built without one.
        articlesListDataFactory = new ArticlesListDataFactory(context);
        draftArticlesListDataFactory = new DraftArticlesListDataFactory();
        postedArticlesListDataFactory = new PostedArticlesListDataFactory();
        likedArticlesListDataFactory = new LikedArticlesListDataFactory();

        heritageListDataFactory = new HeritageListDataFactory();
        draftHeritageListDataFactory = new DraftHeritageListDataFactory();
        postedHeritageListDataFactory = new PostedHeritageListDataFactory();
        likedHeritageListDataFactory = new LikedHeritageListDataFactory();

        eventListDataFactory = new EventListDataFactory();
        draftEventListDataFactory = new DraftEventListDataFactory();
        postedEventListDataFactory = new PostedEventListDataFactory();
        interestedEventListDataFactory = new InterestedEventListDataFactory();

        // These take each factory's current source before any paged list below is built. Nothing
        // in this class reads these fields again. The refresh methods ask the factory at call time
        // instead, so they reach whatever source the factory holds then.
        articleDataSource = articlesListDataFactory.getBrowsedArticlesLiveDataSource();
        draftArticlesDataSource = draftArticlesListDataFactory.getDraftArticlesLiveDataSource();
        postedArticlesDataSource = postedArticlesListDataFactory.getPostedArticlesLiveDataSource();
        likedArticlesDataSource = likedArticlesListDataFactory.getLikedArticlesLiveDataSource();

        heritageDataSource = heritageListDataFactory.getBrowsedHeritageLiveDataSource();
        draftHeritageDataSource = draftHeritageListDataFactory.getDraftHeritageLiveDataSource();
        postedHeritageDataSource = postedHeritageListDataFactory.getPostedHeritageLiveDataSource();
        likedHeritageDataSource = likedHeritageListDataFactory.getLikedHeritageLiveDataSource();

        eventLiveDataSource = eventListDataFactory.getBrowsedEventsLiveDataSource();
        postedEventDataSource = postedEventListDataFactory.getPostedEventsLiveDataSource();
        interestedEventDataSource = interestedEventListDataFactory.getInterestedEventsLiveDataSource();
        draftEventDataSource = draftEventListDataFactory.getDraftEventsLiveDataSource();

        /**
         * Building paged list for articles
         */
            PagedList.Config articlesConfig = new PagedList.Config.Builder()
                    .setEnablePlaceholders(false)
                    .setPageSize(ArticlesListDataSource.PAGE_SIZE)
                    .build();

        // Every feed uses the same settings: pages of 10 and no placeholders, so the list grows
        // only as pages arrive and its size never counts unloaded rows. With the Paging defaults
        // the first load asks for 30 items (three pages). The next page is requested once the user
        // scrolls within 10 items of the end.
        articlesPagedList = new LivePagedListBuilder(articlesListDataFactory, articlesConfig)
                .build();

        /**
         *Building paged list for draft articles
         */

        PagedList.Config draftArticlesConfig = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(DraftArticlesListDataSource.PAGE_SIZE)
                .build();

        // Building fetches nothing. The builder asks the factory for a source only when this
        // LiveData first gets an active observer, and again after every invalidation. Each feed
        // has its own config object, so one feed's page size can change without touching the
        // others.
        draftArticlesPagedList = new LivePagedListBuilder(draftArticlesListDataFactory, draftArticlesConfig)
                .build();

        /**
         *Building paged list for posted articles
         */

        PagedList.Config postedArticlesConfig = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(PostedArticlesListDataSource.PAGE_SIZE)
                .build();

        postedArticlesPagedList = new LivePagedListBuilder(postedArticlesListDataFactory, postedArticlesConfig)
                .build();

        /**
         *Building paged list for liked articles
         */

        PagedList.Config likedArticlesConfig = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(LikedArticlesListDataSource.PAGE_SIZE)
                .build();
        likedArticlesPagedList = new LivePagedListBuilder(likedArticlesListDataFactory, likedArticlesConfig)
                .build();

        /**
         * Building paged list for heritages
         *
         */

        PagedList.Config heritageConfig = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(HeritageListDataSource.PAGE_SIZE)
                .build();

        // The raw builder type makes this an unchecked assignment. The factory passed here must
        // produce Heritage items, because a mismatched factory still compiles and fails only when
        // items are read.
        heritagePagedList = new LivePagedListBuilder(heritageListDataFactory, heritageConfig)
                .build();

        /**
         *Building paged list for heritages
         * draft posts
         */
        PagedList.Config draftHeritageConfig = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(DraftHeritageListDataSource.PAGE_SIZE)
                .build();

        draftHeritagePagedList = new LivePagedListBuilder(draftHeritageListDataFactory, draftHeritageConfig)
                .build();

        /**
         * Building paged list for heritages
         * posted heritages
         */

        PagedList.Config postedHeritageConfig = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(PostedHeritageListDataSource.PAGE_SIZE)
                .build();
        postedHeritagePagedList = new LivePagedListBuilder(postedHeritageListDataFactory, postedHeritageConfig)
                .build();

        /**
         * Building paged list for heritages
         * liked heritages
         */

        PagedList.Config likedHeritageConfig = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(LikedHeritageListDataSource.PAGE_SIZE)
                .build();
        likedHeritagePagedList = new LivePagedListBuilder(likedHeritageListDataFactory, likedHeritageConfig)
                .build();

        /**
         * Building paged list for events
         *
         */
        PagedList.Config eventsConfig = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(EventListDataSource.PAGE_SIZE)
                .build();
        // As with heritage, the event factories must yield Event items; the raw builder does not
        // check this at compile time.
        eventPagedList = new LivePagedListBuilder(eventListDataFactory, eventsConfig)
                .build();

        /**
         * Building paged list for events
         * posted list
         */
        PagedList.Config postedEventsConfig = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(PostedEventListDataSource.PAGE_SIZE)
                .build();
        postedEventPagedList = new LivePagedListBuilder(postedEventListDataFactory, postedEventsConfig)
                .build();

        /**
         * Building paged list for events
         * interested list
         */

        PagedList.Config interestedEventsConfig = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(InterestedEventListDataSource.PAGE_SIZE)
                .build();
        interestedEventPagedList = new LivePagedListBuilder(interestedEventListDataFactory, interestedEventsConfig)
                .build();

        /**
         * Building paged list for events
         * draft list
         */

        PagedList.Config draftEventsConfig = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(DraftEventListDataSource.PAGE_SIZE)
                .build();
        draftEventPagedList = new LivePagedListBuilder(draftEventListDataFactory, draftEventsConfig)
                .build();

    }

    /**
     * Get browsed articles
     * @return
     */
    public LiveData<PagedList<Article>> getArticlesList(){
        // Returns the same LiveData on every call, so several observers share one list and its
        // loaded pages.
        return articlesPagedList;
    }

    /**
     * Get browsed heritage
     * @return
     */

    public LiveData<PagedList<Heritage>> getHeritageList(){
        return heritagePagedList;
    }

    /**
     * Get bowsed events
     *
     * @return
     */

    public LiveData<PagedList<Event>> getEventList(){
        return eventPagedList;
    }

    /**
     * Get Event details
     * @param mEventId
     * @param mUserId
     * @return
     */

    public LiveData<Event>getEventDetails(int mEventId, int mUserId){
        // Delegates on every call and caches nothing, unlike the paged-list getters. Both the
        // event id and the user id are passed through unchanged.
        return mRepository.getEventDetails(mEventId, mUserId);
    }

    /**
     * Get heritage details
     * @param mHeritageId
     * @param mUserId
     * @return
     */

    public LiveData<Heritage>getHeritageDetails(int mHeritageId, int mUserId){
        return mRepository.getHeritageDetails(mHeritageId, mUserId);
    }

    /**
     * Get article details
     * @param mArticleId
     * @param mUserId
     * @return
     */
    public LiveData<Article> getArticleDetails(int mArticleId, int mUserId){
        return mRepository.getArticleDetails(mArticleId, mUserId);
    }
    /**
     * Post new article
     *
     * @param mTitle
     * @param mContent
     * @param mImage
     * @param mUserId
     * @param activity
     */
    public void postNewArticle(String mTitle, String mContent, File mImage, int mUserId, MyArticlesActivity activity){
        // This is the only id-less postNewArticle, so a brand-new article always goes through this
        // overload and must carry an image.
        mRepository.postNewArticle(mTitle, mContent, mImage, mUserId, activity);
    }

    /**
     * Post article on edit
     * @param mArticleId
     * @param mTitle
     * @param mContent
     * @param mImage
     * @param mUserId
     * @param activity
     */

    public void postNewArticle(int mArticleId, String mTitle, String mContent, File mImage, int mUserId, MyArticlesActivity activity){

        // Java picks the overload from the argument list. An id plus a File selects this one, and
        // dropping the File selects the next one.
        mRepository.postNewArticle(mArticleId, mTitle, mContent, mImage, mUserId, activity);
    }

    /**
     * Post article
     * @param mTitle
     * @param mContent
     * @param mUserId
     * @param activity
     */
    public void postNewArticle(int mArticleId, String mTitle, String mContent, int mUserId, MyArticlesActivity activity){
        // Image-less post for an existing article id. Whether the stored image is kept is left to
        // the repository, because this ViewModel never touches the file.
        mRepository.postNewArticle(mArticleId, mTitle, mContent, mUserId, activity);
    }
    /**
     * Save article draft
     *
     * @param mTitle
     * @param mContent
     * @param mImage
     * @param mUserId
     * @param activity
     */
    public void saveArticleDraft(String mTitle, String mContent, File mImage, int mUserId, MyArticlesActivity activity){
        // New draft with an image. The image-less overload below also takes no id, so both create
        // drafts rather than update them.
        mRepository.saveArticleDraft(mTitle, mContent, mImage, mUserId, activity);
    }

    /**
     * Save article draft
     * @param mTitle
     * @param mContent
     * @param mUserId
     * @param activity
     */
    public void saveArticleDraft(String mTitle, String mContent, int mUserId, MyArticlesActivity activity){
        mRepository.saveArticleDraft(mTitle, mContent, mUserId, activity);
    }
    /**
     * Update existing article draft
     * @param mArticleId
     * @param mTitle
     * @param mContent
     * @param mImage
     * @param mUserId
     * @param activity
     */
    public void updateArticleDraft(int mArticleId, String mTitle, String mContent, File mImage, int mUserId, MyArticlesActivity activity){
        // Updating a draft needs the existing article id; the two overloads differ only in whether
        // a File is sent.
        mRepository.updateArticleDraft(mArticleId, mTitle, mContent, mImage, mUserId, activity);
    }

    /**
     *Update exixitng saved draft
     * @param mArticleId
     * @param mTitle
     * @param mContent
     * @param mUserId
     * @param activity
     */
    public void updateArticleDraft(int mArticleId, String mTitle, String mContent, int mUserId, MyArticlesActivity activity){
        mRepository.updateArticleDraft(mArticleId, mTitle, mContent, mUserId, activity);
    }


    /**
     * Post a new event
     * @param mTitle
     * @param mDescription
     * @param mEventDate
     * @param mEventTime
     * @param mImage
     * @param mUserId
     * @param activity
     */
    public void postNewEvent(String mTitle, String mDescription, String mEventDate, String mEventTime, File mImage, int mUserId, MyEventsActivity activity){
        // This is the only id-less postNewEvent, so a new event is always posted with an image.
        // The date is passed on as a string, with no parsing here.
        mRepository.postNewEvent(mTitle, mDescription, mEventDate, mEventTime, mImage, mUserId, activity);
    }

    /**
     * Post event on edit
     * @param mEventId
     * @param mTitle
     * @param mDescription
     * @param mEventDate
     * @param mEventTime
     * @param mImage
     * @param mUserId
     * @param activity
     */
    public void postNewEvent(int mEventId, String mTitle, String mDescription, String mEventDate, String mEventTime, File mImage, int mUserId, MyEventsActivity activity) {

        mRepository.postNewEvent(mEventId, mTitle, mDescription, mEventDate, mEventTime, mImage, mUserId, activity);
    }
    /**
     * Image-less post for an existing event id. There is no image-less variant for a new event.
     */
    public void postNewEvent(int mEventId, String mTitle, String mDescription, String mEventDate, String mEventTime, int mUserId, MyEventsActivity activity){
        mRepository.postNewEvent(mEventId, mTitle, mDescription, mEventDate, mEventTime, mUserId, activity);
    }

    /**
     * Post a new heritage post
     * @param mCaption
     * @param mImage
     * @param mUserId
     * @param activity
     */
    public void postNewHeritage(String mCaption, File mImage, int mUserId, MyHeritageActivity activity){
        // New heritage post with an image. This is the only postNewHeritage without an id.
        mRepository.postNewHeritage(mCaption, mImage, mUserId, activity);
    }


    /**
     * Post an updated heritage post
     * @param mHeritageId
     * @param mCaption
     * @param mImage
     * @param mUserId
     * @param activity
     */
    public void postNewHeritageUpdate(int mHeritageId, String mCaption, File mImage, int mUserId, MyHeritageActivity activity) {
        // Updating with an image uses a separately named method. Updating without one reuses the
        // postNewHeritage name with the id first. Both need the heritage id.
        mRepository.postNewHeritageUpdate(mHeritageId, mCaption, mImage, mUserId, activity);
    }

    /**
     * Post a heritage without an image
     * @param mCaption
     * @param mUserId
     * @param activity
     */
    public void postNewHeritage(int mHeritageId, String mCaption, int mUserId, MyHeritageActivity activity){
        mRepository.postNewHeritage(mHeritageId, mCaption, mUserId, activity);
    }

    /**
     * Save heritage
     * @param mCaption
     * @param mImage
     * @param mUserId
     * @param activity
     */
    public void saveHeritageDraft(String mCaption, File mImage, int mUserId, MyHeritageActivity activity){
        mRepository.saveHeritageDraft(mCaption, mImage, mUserId, activity);
    }
    /**
     * Image-less new draft; like its sibling above it takes no id, so it always creates rather
     * than updates.
     */
    public void saveHeritageDraft(String mCaption, int mUserId, MyHeritageActivity activity){
        mRepository.saveHeritageDraft(mCaption, mUserId, activity);
    }

    /**
     * Update heritage draft
     * @param mHeritageId
     * @param mCaption
     * @param mImage
     * @param mUserId
     * @param activity
     */
    public void updateHeritageDraft(int mHeritageId, String mCaption, File mImage, int mUserId, MyHeritageActivity activity){
        mRepository.updateHeritageDraft(mHeritageId, mCaption, mImage, mUserId, activity);
    }
    /**
     * Image-less draft update; the heritage id decides which draft is changed.
     */
    public void updateHeritageDraft(int mHeritageId, String mCaption, int mUserId, MyHeritageActivity activity){
        mRepository.updateHeritageDraft(mHeritageId, mCaption, mUserId, activity);
    }

    /**
     * Save event
     * @param mTitle
     * @param mDescription
     * @param mEventDate
     * @param mEventTime
     * @param mImage
     * @param mUserId
     * @param activity
     */
    public void saveEventDraft(String mTitle, String mDescription, String mEventDate, String mEventTime, File mImage, int mUserId, MyEventsActivity activity){
        // New event draft with an image. The overload below saves one without an image, and
        // neither takes an id.
        mRepository.saveEventDraft(mTitle, mDescription, mEventDate, mEventTime, mImage, mUserId, activity);
    }
    public void saveEventDraft(String mTitle, String mDescription, String mEventDate, String mEventTime, int mUserId, MyEventsActivity activity){
        mRepository.saveEventDraft(mTitle, mDescription, mEventDate, mEventTime, mUserId, activity);
    }

    /**
     * Update event
     * @param mEventId
     * @param mTitle
     * @param mDescription
     * @param mEventDate
     * @param mEventTime
     * @param mImage
     * @param mUserId
     * @param activity
     */
    public void updateEventDraft(int mEventId, String mTitle, String mDescription, String mEventDate, String mEventTime, File mImage, int mUserId, MyEventsActivity activity){
        // Updates an existing event draft by id. The next overload does the same without sending a
        // File.
        mRepository.updateEventDraft(mEventId, mTitle, mDescription, mEventDate, mEventTime, mImage, mUserId, activity);
    }

    /**
     * Update event draft
     * @param mEventId
     * @param mTitle
     * @param mDescription
     * @param mEventDate
     * @param mEventTime
     * @param mUserId
     * @param activity
     */
    public void updateEventDraft(int mEventId, String mTitle, String mDescription, String mEventDate, String mEventTime, int mUserId, MyEventsActivity activity){
        mRepository.updateEventDraft(mEventId, mTitle, mDescription, mEventDate, mEventTime, mUserId, activity);
    }

    /**
     * All draft articles
     */
    public LiveData<PagedList<Article>> getDraftArticlesList(){
        // The draft, posted and liked getters below all return the instance built in the
        // constructor, never a new one.
        return draftArticlesPagedList;
    }

    /**
     * All posted articles
     */
    public LiveData<PagedList<Article>> getPostedArticlesList(){
        return postedArticlesPagedList;
    }

    /**
     * All liked articles
     */
    public LiveData<PagedList<Article>> getLikedArticlesList(){
        return likedArticlesPagedList;
    }

    /**
     * All liked heritage
     * @return
     */
    public LiveData<PagedList<Heritage>> getLikedHeritageList() {
        return likedHeritagePagedList;
    }

    /**
     * Get heritage posted by user
     * @return
     */
    public LiveData<PagedList<Heritage>> getPostedHeritageList() {
        return postedHeritagePagedList;
    }

    /**
     * all drafted heritage posts
     * @return
     */
    public LiveData<PagedList<Heritage>> getDraftHeritageList() {
        return draftHeritagePagedList;
    }

    /**
     * interested events
     * @return
     */
    public LiveData<PagedList<Event>> getInterestedEventList() {
        return interestedEventPagedList;
    }

    /**
     * posted events
     * @return
     */
    public LiveData<PagedList<Event>> getPostedEventList() {
        return postedEventPagedList;
    }

    /**
     * draft events
     * @return
     */
    public LiveData<PagedList<Event>> getDraftEventList() {
        return draftEventPagedList;
    }



    /**
     * Refreshing draft articles
     */
    public void refreshDraftArticlesList(){
        // Invalidating makes the builder drop the current list, ask the factory for a new source
        // and reload from the first page. Observers of getDraftArticlesList() then receive a new
        // PagedList. The source is fetched from the factory at call time, not from the field set
        // in the constructor.
        draftArticlesListDataFactory.getDraftArticlesLiveDataSource().invalidate();
    }

    /**
     * refreshing posted articles
     */
    public void refreshPostedArticlesList(){
        postedArticlesListDataFactory.getPostedArticlesLiveDataSource().invalidate();
    }

    /**
     * refreshing liked articles
     */
    public void refreshLikedArticlesList(){
        likedArticlesListDataFactory.getLikedArticlesLiveDataSource().invalidate();
    }

    /**
     * refreshing browsed articles list
     */
    public void refreshArticlesList(){
        // Same pattern for the browsed articles. Only the browsed-articles list is reloaded, and
        // the draft, posted and liked lists keep their pages.
        articlesListDataFactory.getBrowsedArticlesLiveDataSource().invalidate();
    }

    /**
     * Refreshing heritage list
     */

    public void refreshHeritageList() {
        // Reloads only the browsed heritage feed; the liked, posted and draft heritage lists need
        // their own refresh calls.
        heritageListDataFactory.getBrowsedHeritageLiveDataSource().invalidate();
    }

    /**
     * Refresh liked heritage
     */
    public void refreshLikedHeritageList() {
        likedHeritageListDataFactory.getLikedHeritageLiveDataSource().invalidate();
    }

    /**
     * Refresh posted heritage
     */
    public void  refreshPostedHeritageList() {
        postedHeritageListDataFactory.getPostedHeritageLiveDataSource().invalidate();
    }

    /**
     * Refresh drafted heritage
     */
    public void refreshDraftHeritageList() {
        draftHeritageListDataFactory.getDraftHeritageLiveDataSource().invalidate();
    }

    /**
     * Refreshing event list
     */

    public void refreshEventList() {
        // Reloads only the browsed events feed. The interested, posted and draft event lists are
        // left as they are.
        eventListDataFactory.getBrowsedEventsLiveDataSource().invalidate();
    }

    /**
     * Refresh interested events
     */
    public void refreshInterestedEventsList() {
        interestedEventListDataFactory.getInterestedEventsLiveDataSource().invalidate();
    }


    /**
     * Refresh posted events
     */

    public void refreshPostedEventsList() {
        postedEventListDataFactory.getPostedEventsLiveDataSource().invalidate();
    }

    /**
     * Refresh draft events
     */
    public void refreshDraftEventsList() {
        draftEventListDataFactory.getDraftEventsLiveDataSource().invalidate();
    }
    /**
     * Show user is not interested in attending event
     */
    public void unShowInterestInEvent(int mEventId, int mUserId, EventDetailsActivity activity){
        // This method itself invalidates no list. getInterestedEventList() shows the change only
        // after refreshInterestedEventsList() runs.
        mRepository.unShowInterestInEvent(mEventId, mUserId, activity);
    }

    /**
     * show user is interested in attending event
     */
    public void showInterestInEvent(int mEventId, int mUserId,EventDetailsActivity activity){
        mRepository.showInterestInEvent(mEventId, mUserId, activity);
    }

    /**
     * Like article
     */

    public void likeArticle(int mArticleId, int mUserId, ArticleDetailsActivity activity){
        // No paged list is invalidated here. The liked-articles feed keeps its pages until
        // refreshLikedArticlesList() is called.
        mRepository.likeArticle(mArticleId, mUserId, activity);
    }

    /**
     * Unlike article
     */

    public void unLikeArticle(int mArticleId, int mUserId, ArticleDetailsActivity activity){
        mRepository.unLikeArticle(mArticleId, mUserId, activity);
    }

    /**
     * Like heritage
     *
     * @param mHeritageId
     * @param mUserId
     * @param activity
     */
    public void likeHeritage(int mHeritageId, int mUserId, HeritageDetailsActivity activity) {
        // As with articles, liking does not reload the liked-heritage feed;
        // refreshLikedHeritageList() does that.
        mRepository.likeHeritage(mHeritageId, mUserId, activity);
    }

    /**
     * Unlike heritage
     * @param mHeritageId
     * @param mUserId
     * @param activity
     */
    public void unLikeHeritage(int mHeritageId, int mUserId, HeritageDetailsActivity activity) {
        mRepository.unLikeHeritage(mHeritageId, mUserId, activity);
    }

    /**
     * Report issue
     */

    public void reportIssue(int mArticleId, String mIssueTitle, int mUserId, String mIssueDetails, ArticleDetailsActivity activity){
        // The three reportIssue overloads share every parameter type except the activity. The
        // compile-time type of the activity argument decides whether the first int is treated as
        // an article, heritage or event id.
        mRepository.reportIssue(mArticleId, mIssueTitle, mUserId, mIssueDetails, activity);
    }


    /**
     * Report issue with heritage
     * @param mHeritageId
     * @param mIssueTitle
     * @param mUserId
     * @param mIssueDetails
     * @param activity
     */
    public void reportIssue(int mHeritageId, String mIssueTitle, int mUserId, String mIssueDetails, HeritageDetailsActivity activity) {
        // Chosen when the activity is a HeritageDetailsActivity; the first int is then a heritage
        // id.
        mRepository.reportIssue(mHeritageId, mIssueTitle, mUserId, mIssueDetails, activity);
    }

    /**
     * Report issue with event
     * @param mEventId
     * @param mIssueTitle
     * @param mUserId
     * @param mIssueDetails
     * @param activity
     */

    public void reportIssue(int mEventId, String mIssueTitle, int mUserId, String mIssueDetails, EventDetailsActivity activity) {
        // Chosen when the activity is an EventDetailsActivity; the first int is then an event id.
        mRepository.reportIssue(mEventId, mIssueTitle, mUserId, mIssueDetails, activity);
    }
}
