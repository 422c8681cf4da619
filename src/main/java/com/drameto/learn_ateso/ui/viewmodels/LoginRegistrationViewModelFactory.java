/*
 * Lets ViewModelProvider build a LoginRegisterActivityViewModel around the repository handed to
 * this factory.
 */
package com.drameto.learn_ateso.ui.viewmodels;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.drameto.learn_ateso.data.AtesoRepository;

public class LoginRegistrationViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final AtesoRepository mRepository;


    public LoginRegistrationViewModelFactory(AtesoRepository repository){
        this.mRepository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Whatever modelClass names, each call yields a new LoginRegisterActivityViewModel sharing
        // the same repository.
        return (T) new LoginRegisterActivityViewModel(mRepository);
    }
}
