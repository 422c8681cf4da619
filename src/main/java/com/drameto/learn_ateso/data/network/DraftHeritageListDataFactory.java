/*
 * Builds a new DraftHeritageListDataSource each time the paging library calls create, publishes it
 * through draftHeritageLiveDataSource and keeps it in draftHeritageDataSource for direct access.
 */
package com.drameto.learn_ateso.data.network;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.AtesoRepository;
import com.drameto.learn_ateso.models.Heritage;

public class DraftHeritageListDataFactory extends DataSource.Factory<Integer, Heritage>{

    private AtesoRepository repository;
    private DataSource<Integer, Heritage>  draftHeritageDataSource;
    private MutableLiveData<PageKeyedDataSource<Integer, Heritage>> draftHeritageLiveDataSource =
            new MutableLiveData<>();

    @Override
    public DataSource<Integer, Heritage> create() {
        DraftHeritageListDataSource draftHeritageListDataSource =
                new DraftHeritageListDataSource();

        // postValue reaches LiveData observers later on the main thread, while the field assigned
        // next can be read at once.
        draftHeritageLiveDataSource.postValue(draftHeritageListDataSource);
        draftHeritageDataSource = draftHeritageListDataSource;
        return draftHeritageListDataSource;
    }

    /**
     * Returns the stored source, not the LiveData wrapper; it is null before create has run.
     */
    public DataSource<Integer, Heritage> getDraftHeritageLiveDataSource() {
        return draftHeritageDataSource;
    }
}
