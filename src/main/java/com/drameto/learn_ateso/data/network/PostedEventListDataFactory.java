/*
 * A DataSource.Factory for paging through a user's posted events. Each create() call builds a new
 * PostedEventListDataSource, posts it to a LiveData and keeps it in a field.
 */
package com.drameto.learn_ateso.data.network;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.AtesoRepository;
import com.drameto.learn_ateso.models.Event;

public class PostedEventListDataFactory extends DataSource.Factory<Integer, Event> {
    private MutableLiveData<PageKeyedDataSource<Integer, Event>> postedEventsLiveDataSource =
            new MutableLiveData<>();
    private DataSource<Integer, Event> postedEventDataSource;
    private AtesoRepository repository;

    @Override
    public DataSource<Integer, Event> create() {
        PostedEventListDataSource postedEventDataSource = new PostedEventListDataSource();
        // postValue is used, so the LiveData gets the new source later on the main thread, while
        // the return below hands it to the Paging library at once.
        postedEventsLiveDataSource.postValue(postedEventDataSource);
        this.postedEventDataSource = postedEventDataSource;
        return postedEventDataSource;
    }

    /**
     * Returns the newest source created, not the LiveData, and null until create() has run.
     */
    public DataSource<Integer, Event> getPostedEventsLiveDataSource() {
        return postedEventDataSource;
    }
}
