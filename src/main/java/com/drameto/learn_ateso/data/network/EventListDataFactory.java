/*
 * Builds a fresh EventListDataSource each time the paging library asks for one. It posts that
 * source to a LiveData field and also keeps it in a plain field, so the latest instance can be
 * fetched.
 */
package com.drameto.learn_ateso.data.network;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.AtesoRepository;
import com.drameto.learn_ateso.models.Event;

public class EventListDataFactory extends DataSource.Factory<Integer, Event> {

    private AtesoRepository repository;
    private MutableLiveData<PageKeyedDataSource<Integer, Event>> browsedEventsLiveDataSource = new MutableLiveData<>();
    private DataSource<Integer, Event> eventDataSource;

    @Override
    public DataSource<Integer, Event> create() {
        EventListDataSource eventListDataSource = new EventListDataSource();
        browsedEventsLiveDataSource.postValue(eventListDataSource);
        eventDataSource = eventListDataSource;
        return eventListDataSource;
    }

    /**
     * Returns the source from the most recent create call, or null before create has run.
     */
    public DataSource<Integer, Event> getBrowsedEventsLiveDataSource() {
        return eventDataSource;
    }
}
