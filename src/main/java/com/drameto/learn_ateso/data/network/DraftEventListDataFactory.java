/*
 * Builds a fresh DraftEventListDataSource each time the paging library calls create, publishes it
 * through draftEventsLiveDataSource and also keeps it in draftEventDataSource, so callers can
 * reach the current source either way.
 */
package com.drameto.learn_ateso.data.network;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.AtesoRepository;
import com.drameto.learn_ateso.models.Event;

public class DraftEventListDataFactory extends DataSource.Factory<Integer, Event>{

    private AtesoRepository repository;
    private DataSource<Integer, Event>  draftEventDataSource;
    private MutableLiveData<PageKeyedDataSource<Integer, Event>> draftEventsLiveDataSource =
            new MutableLiveData<>();

    @Override
    public DataSource<Integer, Event> create() {
        DraftEventListDataSource draftEventListDataSource =
                new DraftEventListDataSource();

        // postValue hands the value to the main thread later, so LiveData observers may see the
        // new source after create has already returned it; the plain field set next is readable at
        // once.
        draftEventsLiveDataSource.postValue(draftEventListDataSource);
        draftEventDataSource = draftEventListDataSource;
        return draftEventListDataSource;
    }

    /**
     * Returns the plain stored source, not the LiveData; it is null until create has run once.
     */
    public DataSource<Integer, Event> getDraftEventsLiveDataSource() {
        return draftEventDataSource;
    }
}
