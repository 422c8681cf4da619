/*
 * Gives the Paging library a new LikedHeritageListDataSource on each create() call and keeps the
 * newest one both in a field and in a LiveData. The field is set at once, while postValue reaches
 * observers later on the main thread, so the getter can return the new source before observers see
 * it.
 */
package com.drameto.learn_ateso.data.network;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.AtesoRepository;
import com.drameto.learn_ateso.models.Heritage;

public class LikedHeritageListDataFactory extends DataSource.Factory<Integer, Heritage> {

    /**
     * Receives each source that create() builds, for observers of the current source.
     */
    private MutableLiveData<PageKeyedDataSource<Integer, Heritage>> likedHeritageLiveDataSource = new MutableLiveData<>();
    private DataSource<Integer, Heritage> likedHeritageDataSource;
    private AtesoRepository repository;

    @Override
    public DataSource<Integer, Heritage> create() {
        // A fresh source per call, because a paged list asks the factory for a new one whenever
        // the data is invalidated.
        LikedHeritageListDataSource likedHeritageListDataSource = new LikedHeritageListDataSource();
        likedHeritageLiveDataSource.postValue(likedHeritageListDataSource);
        likedHeritageDataSource = likedHeritageListDataSource;
        return likedHeritageListDataSource;
    }


    /**
     * Returns the field set by create(): the newest source, or null if create() has not run yet.
     */
    public DataSource<Integer, Heritage> getLikedHeritageLiveDataSource() {
        return likedHeritageDataSource;
    }
}
