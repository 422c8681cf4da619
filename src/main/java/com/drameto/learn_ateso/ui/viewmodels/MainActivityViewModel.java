package com.drameto.learn_ateso.ui.viewmodels;

import androidx.lifecycle.ViewModel;

/**
 * ViewModel of the screens that build it with the default factory; it holds nothing yet.
 */
public class MainActivityViewModel extends ViewModel {

    /**
     * Public and without arguments, so the default factory can build it.
     */
    public MainActivityViewModel() {
    }
}
