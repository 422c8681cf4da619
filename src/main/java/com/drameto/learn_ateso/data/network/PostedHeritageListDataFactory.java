package com.drameto.learn_ateso.data.network;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.AtesoRepository;
import com.drameto.learn_ateso.models.Heritage;

/**
 * Factory that creates {@link PostedHeritageListDataSource} instances.
 */
public class PostedHeritageListDataFactory extends DataSource.Factory<Integer, Heritage> {
    /**
     * Holds the most recently created data source.
     */
    private MutableLiveData<PageKeyedDataSource<Integer, Heritage>> postedHeritageLiveDataSource = new MutableLiveData<>();
    private AtesoRepository repository;
    private DataSource<Integer, Heritage> postedHeritageDataSource;
    /**
     * Called by the paging library whenever it needs a fresh source, for example after
     * invalidation. Each call builds a new PostedHeritageListDataSource, not the getInstance one.
     */
    @NonNull
    @Override
    public DataSource<Integer, Heritage> create() {
        PostedHeritageListDataSource postedHeritageListDataSource = new PostedHeritageListDataSource();
        /*
          Publish the new data source so the current instance can be reached.
         */
        postedHeritageLiveDataSource.postValue(postedHeritageListDataSource);
        // Kept so the getter can return the source at once, while the postValue above reaches
        // observers only later on the main thread.
        postedHeritageDataSource = postedHeritageListDataSource;
        return postedHeritageListDataSource;
    }

    /**
     * Returns the source from the latest create(), or null before the first one.
     */
    public DataSource<Integer, Heritage> getPostedHeritageLiveDataSource() {

        return postedHeritageDataSource;
    }
}
