/*
 * Builds a new InterestedEventListDataSource on each create call, posts it to
 * interestedEventsLiveDataSource and keeps it in interestedEventDataSource, which the getter
 * returns.
 */
package com.drameto.learn_ateso.data.network;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.AtesoRepository;
import com.drameto.learn_ateso.models.Event;

public class InterestedEventListDataFactory extends DataSource.Factory<Integer, Event> {

    private AtesoRepository repository;
    private MutableLiveData<PageKeyedDataSource<Integer, Event>> interestedEventsLiveDataSource = new MutableLiveData<>();
    /**
     * Most recent source made by create; null until create first runs.
     */
    private DataSource<Integer, Event> interestedEventDataSource;

    @NonNull
    @Override
    public DataSource<Integer, Event> create() {
        // A new source each time, and each one reads the user id from the fragment as it is built.
        InterestedEventListDataSource interestedEventListDataSource = new InterestedEventListDataSource();
        // postValue may be called from any thread.
        interestedEventsLiveDataSource.postValue(interestedEventListDataSource);
        interestedEventDataSource = interestedEventListDataSource;

        return interestedEventListDataSource;
    }

    /**
     * Returns the plain source from the last create call, not the LiveData field, and null before
     * the first call.
     */
    public DataSource<Integer, Event> getInterestedEventsLiveDataSource() {
        return interestedEventDataSource;
    }
}
