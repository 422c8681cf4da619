/*
 * Builds the app's data layer on demand. provideRepository gathers the database, the executors,
 * both network sources and a new SessionManager, all from the application context, and hands them
 * to AtesoRepository.getInstance. The two factory methods start from that repository. Every call
 * asks each getInstance again and builds a fresh SessionManager, so what is shared between calls
 * is decided inside those getInstance methods.
 */
package com.drameto.learn_ateso.utilities;

import android.content.Context;

import com.drameto.learn_ateso.data.AtesoRepository;
import com.drameto.learn_ateso.data.database.AtesoDatabase;
import com.drameto.learn_ateso.data.network.ExploreTesoNetworkActions;
import com.drameto.learn_ateso.data.network.LoginRegisterUser;
import com.drameto.learn_ateso.helpers.AppExecutors;
import com.drameto.learn_ateso.helpers.SessionManager;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModelFactory;
import com.drameto.learn_ateso.ui.viewmodels.LoginRegistrationViewModelFactory;

/**
 * Builds the app's shared objects: the repository and the ViewModel factories.
 */
public class InjectorUtils {

    /**
     * The one repository, over the app's database and its two network sources.
     */
    public static AtesoRepository provideRepository(Context context) {
        // Only the application context is passed on, never the caller's activity, because these
        // objects can outlive any one screen.
        AtesoDatabase database = AtesoDatabase.getInstance(context.getApplicationContext());
        AppExecutors executors = AppExecutors.getInstance();
        LoginRegisterUser loginRegisterUser = LoginRegisterUser.getInstance(context.getApplicationContext(), executors);
        ExploreTesoNetworkActions networkActions = ExploreTesoNetworkActions.getInstance(context.getApplicationContext(), executors);
        SessionManager sessionManager = new SessionManager(context.getApplicationContext());
        return AtesoRepository.getInstance(database.usersDao(), loginRegisterUser, networkActions, executors, sessionManager);
    }

    /**
     * The factory of ExploreTesoViewModel.
     */
    public static ExploreTesoViewModelFactory provideExploreTesoViewModelFactory(Context context) {
        AtesoRepository repository = provideRepository(context.getApplicationContext());
        // Unlike the login factory, this factory also receives the application context besides the
        // repository.
        return new ExploreTesoViewModelFactory(repository, context.getApplicationContext());
    }

    /**
     * The factory of LoginRegisterActivityViewModel.
     */
    public static LoginRegistrationViewModelFactory provideLoginRegistrationViewModelFactory(Context context) {
        AtesoRepository repository = provideRepository(context.getApplicationContext());
        return new LoginRegistrationViewModelFactory(repository);
    }
}
