/*
 * Supplies the paging library with data sources for the user's draft articles. Each create() makes
 * a new DraftArticlesListDataSource, posts it to a LiveData and keeps it for the getter. Building
 * a source reads the user id from the draft fragment's static instance, so that instance must
 * exist before create() runs.
 */
package com.drameto.learn_ateso.data.network;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.drameto.learn_ateso.data.AtesoRepository;
import com.drameto.learn_ateso.models.Article;

public class DraftArticlesListDataFactory extends DataSource.Factory<Integer, Article> {

    private AtesoRepository repository;
    private MutableLiveData<PageKeyedDataSource<Integer, Article>> draftArticlesLiveDataSource = new MutableLiveData<>();
    private DataSource<Integer, Article> draftArticleDataSource;

    @Override
    public DataSource<Integer, Article> create() {
        // Instantiate your DataSource
        DraftArticlesListDataSource myDraftArticlesListDataSource = new DraftArticlesListDataSource();

        draftArticlesLiveDataSource.postValue(myDraftArticlesListDataSource);
        draftArticleDataSource = myDraftArticlesListDataSource;
        return myDraftArticlesListDataSource;
    }

    /**
     * Returns the source made by the last create(), or null before the first call.
     */
    public DataSource<Integer, Article> getDraftArticlesLiveDataSource() {
        return draftArticleDataSource;
    }
}
