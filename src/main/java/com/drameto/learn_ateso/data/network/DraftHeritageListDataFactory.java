package com.drameto.learn_ateso.data.network;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.AtesoRepository;
import com.drameto.learn_ateso.models.Heritage;

public class DraftHeritageListDataFactory extends DataSource.Factory<Integer, Heritage>{

    private AtesoRepository repository;
    private DataSource<Integer, Heritage>  heritageDataSource;
    private MutableLiveData<PageKeyedDataSource<Integer, Heritage>> browsedHeritageLiveDataSource =
            new MutableLiveData<>();

    /**
     * Paging calls create again after each invalidation, and every call yields a fresh heritage
     * source.
     */
    @Override
    public DataSource<Integer, Heritage> create() {
        DraftHeritageListDataSource draftHeritageListDataSourceFactory =
                new DraftHeritageListDataSource();

        browsedHeritageLiveDataSource.postValue(draftHeritageListDataSourceFactory);
        heritageDataSource = draftHeritageListDataSourceFactory;
        return draftHeritageListDataSourceFactory;
    }

    /**
     * Gives the source from the latest create call, or null before the first; this is not the
     * LiveData.
     */
    public DataSource<Integer, Heritage> getDraftHeritageLiveDataSource() {
        return heritageDataSource;
    }
}
