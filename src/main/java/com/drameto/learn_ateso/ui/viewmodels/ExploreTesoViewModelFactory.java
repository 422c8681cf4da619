/*
 * Supplies ViewModelProvider with ExploreTesoViewModel instances, each built from the one
 * repository and context this factory holds.
 */
package com.drameto.learn_ateso.ui.viewmodels;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.drameto.learn_ateso.data.AtesoRepository;

public class ExploreTesoViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final AtesoRepository mRepository;

    //variables
    private Context mContext;


    public ExploreTesoViewModelFactory(AtesoRepository repository, Context context){
        this.mRepository = repository;
        this.mContext = context;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is ignored and an ExploreTesoViewModel is always built, so callers must
        // request only that class for the unchecked cast to hold.
        return (T) new ExploreTesoViewModel(mRepository, mContext);
    }
}
