/*
 * Paging factory for HeritageListDataSource. Each create call builds a new source, posts it to a
 * LiveData and keeps it in a field, so the most recent one can be retrieved.
 */
package com.drameto.learn_ateso.data.network;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.AtesoRepository;
import com.drameto.learn_ateso.models.Heritage;

public class HeritageListDataFactory extends DataSource.Factory<Integer, Heritage> {

    private AtesoRepository repository;
    private MutableLiveData<PageKeyedDataSource<Integer, Heritage>> browsedHeritageLiveDataSource = new MutableLiveData<>();
    private DataSource<Integer, Heritage> heritageDataSource;

    @Override
    public DataSource<Integer, Heritage> create() {
        HeritageListDataSource heritageListDataSource = new HeritageListDataSource();
        browsedHeritageLiveDataSource.postValue(heritageListDataSource);
        heritageDataSource = heritageListDataSource;
        return heritageListDataSource;
    }

    /**
     * Gives the source from the latest create call; it is null until create has run once.
     */
    public DataSource<Integer, Heritage> getBrowsedHeritageLiveDataSource() {
        return heritageDataSource;
    }
}
