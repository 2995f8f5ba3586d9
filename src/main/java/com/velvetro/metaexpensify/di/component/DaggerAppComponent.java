/*
 * Assembles the app's object graph and hands out its shared services. A caller obtains the root
 * component through factory(), supplying a context, two analytics clients and a user agent. The
 * constructor then runs initialize, which builds every provider in dependency order: API, database
 * and DAOs, local and remote data sources, repositories, event tracker and user manager. Most
 * bindings are wrapped in DoubleCheck, so each is created once per root component and reused. Four
 * token-scoped child components create their own repositories for one auth token but reuse the
 * root's single data sources, and an authorization child injects its view model from root
 * providers.
 */
package com.velvetro.metaexpensify.di.component;

import android.content.Context;

import com.amplitude.api.AmplitudeClient;
import com.appsflyer.AppsFlyerLib;
import com.velvetro.metaexpensify.MainApplication;
import com.velvetro.metaexpensify.MainApplication_MembersInjector;
import com.velvetro.metaexpensify.data.model.other.UserAgent;
import com.velvetro.metaexpensify.data.repository.AppRepository;
import com.velvetro.metaexpensify.data.repository.AppRepositoryImpl;
import com.velvetro.metaexpensify.data.repository.AppRepositoryImpl_Factory;
import com.velvetro.metaexpensify.data.repository.AuthRepository;
import com.velvetro.metaexpensify.data.repository.AuthRepositoryImpl;
import com.velvetro.metaexpensify.data.repository.AuthRepositoryImpl_Factory;
import com.velvetro.metaexpensify.data.repository.CategoryRepository;
import com.velvetro.metaexpensify.data.repository.CategoryRepositoryImpl;
import com.velvetro.metaexpensify.data.repository.CategoryRepositoryImpl_Factory;
import com.velvetro.metaexpensify.data.repository.CurrencyRepository;
import com.velvetro.metaexpensify.data.repository.CurrencyRepositoryImpl;
import com.velvetro.metaexpensify.data.repository.CurrencyRepositoryImpl_Factory;
import com.velvetro.metaexpensify.data.repository.ExpensesRepository;
import com.velvetro.metaexpensify.data.repository.ExpensesRepositoryImpl;
import com.velvetro.metaexpensify.data.repository.ExpensesRepositoryImpl_Factory;
import com.velvetro.metaexpensify.data.repository.ReportsRepository;
import com.velvetro.metaexpensify.data.repository.ReportsRepositoryImpl;
import com.velvetro.metaexpensify.data.repository.ReportsRepositoryImpl_Factory;
import com.velvetro.metaexpensify.data.repository.UserRepository;
import com.velvetro.metaexpensify.data.repository.UserRepositoryImpl;
import com.velvetro.metaexpensify.data.repository.UserRepositoryImpl_Factory;
import com.velvetro.metaexpensify.data.source.Api;
import com.velvetro.metaexpensify.data.source.AppDatabase;
import com.velvetro.metaexpensify.data.source.AuthLocalSource;
import com.velvetro.metaexpensify.data.source.AuthLocalSourceImpl;
import com.velvetro.metaexpensify.data.source.AuthLocalSourceImpl_Factory;
import com.velvetro.metaexpensify.data.source.AuthRemoteSource;
import com.velvetro.metaexpensify.data.source.AuthRemoteSourceImpl;
import com.velvetro.metaexpensify.data.source.AuthRemoteSourceImpl_Factory;
import com.velvetro.metaexpensify.data.source.CategoryDao;
import com.velvetro.metaexpensify.data.source.CategoryLocalSource;
import com.velvetro.metaexpensify.data.source.CategoryLocalSourceImpl;
import com.velvetro.metaexpensify.data.source.CategoryLocalSourceImpl_Factory;
import com.velvetro.metaexpensify.data.source.CategoryRemoteSource;
import com.velvetro.metaexpensify.data.source.CategoryRemoteSourceImpl;
import com.velvetro.metaexpensify.data.source.CategoryRemoteSourceImpl_Factory;
import com.velvetro.metaexpensify.data.source.CurrencyDao;
import com.velvetro.metaexpensify.data.source.CurrencyLocalSource;
import com.velvetro.metaexpensify.data.source.CurrencyLocalSourceImpl;
import com.velvetro.metaexpensify.data.source.CurrencyLocalSourceImpl_Factory;
import com.velvetro.metaexpensify.data.source.CurrencyRemoteSource;
import com.velvetro.metaexpensify.data.source.CurrencyRemoteSourceImpl;
import com.velvetro.metaexpensify.data.source.CurrencyRemoteSourceImpl_Factory;
import com.velvetro.metaexpensify.data.source.ExpenseDao;
import com.velvetro.metaexpensify.data.source.ExpenseLocalSource;
import com.velvetro.metaexpensify.data.source.ExpenseLocalSourceImpl;
import com.velvetro.metaexpensify.data.source.ExpenseLocalSourceImpl_Factory;
import com.velvetro.metaexpensify.data.source.ExpenseRemoteSource;
import com.velvetro.metaexpensify.data.source.ExpenseRemoteSourceImpl;
import com.velvetro.metaexpensify.data.source.ExpenseRemoteSourceImpl_Factory;
import com.velvetro.metaexpensify.data.source.ReportDao;
import com.velvetro.metaexpensify.data.source.ReportLocalSource;
import com.velvetro.metaexpensify.data.source.ReportLocalSourceImpl;
import com.velvetro.metaexpensify.data.source.ReportLocalSourceImpl_Factory;
import com.velvetro.metaexpensify.data.source.ReportRemoteSource;
import com.velvetro.metaexpensify.data.source.ReportRemoteSourceImpl;
import com.velvetro.metaexpensify.data.source.ReportRemoteSourceImpl_Factory;
import com.velvetro.metaexpensify.data.source.UserDao;
import com.velvetro.metaexpensify.data.source.UserLocalSource;
import com.velvetro.metaexpensify.data.source.UserLocalSourceImpl;
import com.velvetro.metaexpensify.data.source.UserLocalSourceImpl_Factory;
import com.velvetro.metaexpensify.data.source.UserRemoteSource;
import com.velvetro.metaexpensify.data.source.UserRemoteSourceImpl;
import com.velvetro.metaexpensify.data.source.UserRemoteSourceImpl_Factory;
import com.velvetro.metaexpensify.data.source.interceptor.UserAgentInterceptor;
import com.velvetro.metaexpensify.data.source.interceptor.UserAgentInterceptor_Factory;
import com.velvetro.metaexpensify.di.module.ApiModule_ProvideApiFactory;
import com.velvetro.metaexpensify.di.module.AppDatabaseModule_ProvideAppDatabaseFactory;
import com.velvetro.metaexpensify.di.module.AppDatabaseModule_ProvideCategoryDaoFactory;
import com.velvetro.metaexpensify.di.module.AppDatabaseModule_ProvideCurrencyDaoFactory;
import com.velvetro.metaexpensify.di.module.AppDatabaseModule_ProvideExpenseDaoFactory;
import com.velvetro.metaexpensify.di.module.AppDatabaseModule_ProvideReportDaoFactory;
import com.velvetro.metaexpensify.di.module.AppDatabaseModule_ProvideUserDaoFactory;
import com.velvetro.metaexpensify.manager.UserManager;
import com.velvetro.metaexpensify.manager.UserManager_Factory;
import com.velvetro.metaexpensify.service.EventTracker;
import com.velvetro.metaexpensify.service.EventTrackerImpl;
import com.velvetro.metaexpensify.service.EventTrackerImpl_Factory;
import com.velvetro.metaexpensify.util.NetworkingConcurrencyHelper;
import com.velvetro.metaexpensify.util.NetworkingConcurrencyHelper_Factory;
import com.velvetro.metaexpensify.view.MainActivity;
import com.velvetro.metaexpensify.view.MainActivity_MembersInjector;
import com.velvetro.metaexpensify.viewmodel.AuthorizationVM;
import com.velvetro.metaexpensify.viewmodel.AuthorizationVM_MembersInjector;
import com.velvetro.metaexpensify.viewmodel.CategoryVM;
import com.velvetro.metaexpensify.viewmodel.CategoryVM_MembersInjector;
import com.velvetro.metaexpensify.viewmodel.CurrencyVM;
import com.velvetro.metaexpensify.viewmodel.CurrencyVM_MembersInjector;
import com.velvetro.metaexpensify.viewmodel.ExpenseAddEditVM;
import com.velvetro.metaexpensify.viewmodel.ExpenseAddEditVM_MembersInjector;
import com.velvetro.metaexpensify.viewmodel.ExpenseListVM;
import com.velvetro.metaexpensify.viewmodel.ExpenseListVM_MembersInjector;
import com.velvetro.metaexpensify.viewmodel.MainActivityVM;
import com.velvetro.metaexpensify.viewmodel.MainActivityVM_MembersInjector;
import com.velvetro.metaexpensify.viewmodel.ReportListVM;
import com.velvetro.metaexpensify.viewmodel.ReportListVM_MembersInjector;
import com.velvetro.metaexpensify.viewmodel.ReportViewerVM;
import com.velvetro.metaexpensify.viewmodel.ReportViewerVM_MembersInjector;
import com.velvetro.metaexpensify.viewmodel.UserVM;
import com.velvetro.metaexpensify.viewmodel.UserVM_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Fixed-instance provider for the Context passed to the factory; every get returns that same
   * object, and the app repository, auth and expense/report local sources, event tracker and
   * database all read it.
   */
  private Provider<Context> contextProvider;

  /**
   * The Impl provider builds a new object on each get; the matching interface provider below wraps
   * it in DoubleCheck, so callers of the interface type share one instance.
   */
  private Provider<AppRepositoryImpl> appRepositoryImplProvider;

  private Provider<AppRepository> provideAppRepositoryProvider;

  private Provider<AuthLocalSourceImpl> authLocalSourceImplProvider;

  private Provider<AuthLocalSource> provideAuthLocalSourceProvider;

  /**
   * The single API object used by all five remote sources (auth, expense, report, category,
   * currency, user), so they all send requests through the same user-agent interceptor.
   */
  private Provider<Api> provideApiProvider;

  private Provider<UserAgent> userAgentProvider;

  private Provider<UserAgentInterceptor> userAgentInterceptorProvider;

  private Provider<AuthRemoteSourceImpl> authRemoteSourceImplProvider;

  private Provider<AuthRemoteSource> provideAuthRemoteSourceProvider;

  /**
   * Shared with the auth repository only; it is cached, so every auth repository get receives the
   * same helper.
   */
  private Provider<NetworkingConcurrencyHelper> networkingConcurrencyHelperProvider;

  private Provider<AuthRepositoryImpl> authRepositoryImplProvider;

  private Provider<AuthRepository> provideAuthRepositoryProvider;

  /**
   * These four providers are not cached: each get returns a new factory, and those factories build
   * child components that read the root's providers.
   */
  private Provider<ExpenseReportComponent.Factory> expenseReportComponentFactoryProvider;

  private Provider<CategoryComponent.Factory> categoryComponentFactoryProvider;

  private Provider<CurrencyComponent.Factory> currencyComponentFactoryProvider;

  private Provider<UserComponent.Factory> userComponentFactoryProvider;

  /**
   * Cached user manager; the main activity, the authorization view model and userManager() all
   * receive this one instance.
   */
  private Provider<UserManager> userManagerProvider;

  private Provider<AmplitudeClient> amplitudeClientProvider;

  private Provider<AppsFlyerLib> appsFlyerInstanceProvider;

  private Provider<EventTrackerImpl> eventTrackerImplProvider;

  private Provider<EventTracker> provideEventTrackerProvider;

  /**
   * One database per root component; every DAO provider below derives from it, so all DAOs share a
   * single database.
   */
  private Provider<AppDatabase> provideAppDatabaseProvider;

  private Provider<ExpenseDao> provideExpenseDaoProvider;

  private Provider<ExpenseLocalSourceImpl> expenseLocalSourceImplProvider;

  private Provider<ExpenseLocalSource> provideExpenseLocalSourceProvider;

  private Provider<ExpenseRemoteSourceImpl> expenseRemoteSourceImplProvider;

  private Provider<ExpenseRemoteSource> provideExpenseRemoteSourceProvider;

  private Provider<ReportDao> provideReportDaoProvider;

  private Provider<ReportLocalSourceImpl> reportLocalSourceImplProvider;

  private Provider<ReportLocalSource> provideReportLocalSourceProvider;

  private Provider<ReportRemoteSourceImpl> reportRemoteSourceImplProvider;

  private Provider<ReportRemoteSource> provideReportRemoteSourceProvider;

  private Provider<CategoryDao> provideCategoryDaoProvider;

  private Provider<CategoryLocalSourceImpl> categoryLocalSourceImplProvider;

  private Provider<CategoryLocalSource> provideCategoryLocalSourceProvider;

  private Provider<CategoryRemoteSourceImpl> categoryRemoteSourceImplProvider;

  private Provider<CategoryRemoteSource> provideCategoryRemoteSourceProvider;

  private Provider<CurrencyDao> provideCurrencyDaoProvider;

  private Provider<CurrencyLocalSourceImpl> currencyLocalSourceImplProvider;

  private Provider<CurrencyLocalSource> provideCurrencyLocalSourceProvider;

  private Provider<CurrencyRemoteSourceImpl> currencyRemoteSourceImplProvider;

  private Provider<CurrencyRemoteSource> provideCurrencyRemoteSourceProvider;

  private Provider<UserDao> provideUserDaoProvider;

  private Provider<UserLocalSourceImpl> userLocalSourceImplProvider;

  private Provider<UserLocalSource> provideUserLocalSourceProvider;

  private Provider<UserRemoteSourceImpl> userRemoteSourceImplProvider;

  private Provider<UserRemoteSource> provideUserRemoteSourceProvider;

  /**
   * Kept as a plain field because userAgentInterceptor() builds a new interceptor from it directly
   * instead of going through a provider.
   */
  private final UserAgent userAgent;

  /**
   * Kept as a plain field so MainActivityVM can be given the client without going through
   * amplitudeClientProvider; both paths yield the same object.
   */
  private final AmplitudeClient amplitudeClient;

  /**
   * Reachable only through Factory, which has already rejected null arguments; the two fields are
   * set before initialize runs, though initialize itself only reads the parameters.
   */
  private DaggerAppComponent(Context contextParam, AmplitudeClient amplitudeClientParam,
      AppsFlyerLib appsFlyerInstanceParam, UserAgent userAgentParam) {
    this.amplitudeClient = amplitudeClientParam;
    this.userAgent = userAgentParam;
    initialize(contextParam, amplitudeClientParam, appsFlyerInstanceParam, userAgentParam);
  }

  /**
   * Each call returns a new Factory, and each create on it builds a separate graph with its own
   * singletons, so two roots do not share a database or API instance.
   */
  public static AppComponent.Factory factory() {
    return new Factory();
  }

  /**
   * Each create call reads a provider field and passes that reference on, so a line must come
   * after the lines that set the fields it reads. Moving one above its dependency would hand a
   * null provider to a factory, and the failure would only appear on the first get.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Context contextParam, final AmplitudeClient amplitudeClientParam,
      final AppsFlyerLib appsFlyerInstanceParam, final UserAgent userAgentParam) {
    this.contextProvider = InstanceFactory.create(contextParam);
    this.appRepositoryImplProvider = AppRepositoryImpl_Factory.create(contextProvider);
    // The raw Provider cast re-types the Impl provider as the interface provider, which is why the
    // unchecked warning is suppressed. DoubleCheck caches the first result with thread-safe
    // double-checked locking.
    this.provideAppRepositoryProvider = DoubleCheck.provider((Provider) appRepositoryImplProvider);
    this.authLocalSourceImplProvider = AuthLocalSourceImpl_Factory.create(contextProvider);
    this.provideAuthLocalSourceProvider = DoubleCheck.provider((Provider) authLocalSourceImplProvider);
    // The user agent feeds only the interceptor, which in turn feeds only the API; the interceptor
    // provider itself is not cached.
    this.userAgentProvider = InstanceFactory.create(userAgentParam);
    this.userAgentInterceptorProvider = UserAgentInterceptor_Factory.create(userAgentProvider);
    // Because the API is cached, its construction with the interceptor runs once however many
    // remote sources ask for it.
    this.provideApiProvider = DoubleCheck.provider(ApiModule_ProvideApiFactory.create(userAgentInterceptorProvider));
    this.authRemoteSourceImplProvider = AuthRemoteSourceImpl_Factory.create(provideApiProvider);
    this.provideAuthRemoteSourceProvider = DoubleCheck.provider((Provider) authRemoteSourceImplProvider);
    // Has no dependencies; it is wrapped in DoubleCheck so one helper is reused by every auth
    // repository instance.
    this.networkingConcurrencyHelperProvider = DoubleCheck.provider(NetworkingConcurrencyHelper_Factory.create());
    // The auth repository needs the local source, remote source and helper, so all three must
    // already be set above this line.
    this.authRepositoryImplProvider = AuthRepositoryImpl_Factory.create(provideAuthLocalSourceProvider, provideAuthRemoteSourceProvider, networkingConcurrencyHelperProvider);
    this.provideAuthRepositoryProvider = DoubleCheck.provider((Provider) authRepositoryImplProvider);
    // Anonymous providers that return a new factory object on each get. Since the factories are
    // inner classes of this component, any child they build resolves data sources and the event
    // tracker from this root.
    this.expenseReportComponentFactoryProvider = new Provider<ExpenseReportComponent.Factory>() {
      @Override
      public ExpenseReportComponent.Factory get() {
        return new ExpenseReportComponentFactory();
      }
    };
    this.categoryComponentFactoryProvider = new Provider<CategoryComponent.Factory>() {
      @Override
      public CategoryComponent.Factory get() {
        return new CategoryComponentFactory();
      }
    };
    this.currencyComponentFactoryProvider = new Provider<CurrencyComponent.Factory>() {
      @Override
      public CurrencyComponent.Factory get() {
        return new CurrencyComponentFactory();
      }
    };
    this.userComponentFactoryProvider = new Provider<UserComponent.Factory>() {
      @Override
      public UserComponent.Factory get() {
        return new UserComponentFactory();
      }
    };
    // The user manager receives the auth repository plus the four child-factory providers. It can
    // therefore build token-scoped components on demand, while itself being a single cached
    // instance.
    this.userManagerProvider = DoubleCheck.provider(UserManager_Factory.create(provideAuthRepositoryProvider, expenseReportComponentFactoryProvider, categoryComponentFactoryProvider, currencyComponentFactoryProvider, userComponentFactoryProvider));
    this.amplitudeClientProvider = InstanceFactory.create(amplitudeClientParam);
    this.appsFlyerInstanceProvider = InstanceFactory.create(appsFlyerInstanceParam);
    // The event tracker combines the context with both analytics clients; after caching, every
    // view model that gets a tracker shares this one.
    this.eventTrackerImplProvider = EventTrackerImpl_Factory.create(contextProvider, amplitudeClientProvider, appsFlyerInstanceProvider);
    this.provideEventTrackerProvider = DoubleCheck.provider((Provider) eventTrackerImplProvider);
    // The database provider is created before any DAO provider because each DAO factory below is
    // given it as input.
    this.provideAppDatabaseProvider = DoubleCheck.provider(AppDatabaseModule_ProvideAppDatabaseFactory.create(contextProvider));
    this.provideExpenseDaoProvider = DoubleCheck.provider(AppDatabaseModule_ProvideExpenseDaoFactory.create(provideAppDatabaseProvider));
    // The expense local source takes both the context and its DAO, and so does the report source
    // below. The category, currency and user sources take only their DAO.
    this.expenseLocalSourceImplProvider = ExpenseLocalSourceImpl_Factory.create(contextProvider, provideExpenseDaoProvider);
    this.provideExpenseLocalSourceProvider = DoubleCheck.provider((Provider) expenseLocalSourceImplProvider);
    // Each remote source is built on the shared API, and then each is cached separately.
    this.expenseRemoteSourceImplProvider = ExpenseRemoteSourceImpl_Factory.create(provideApiProvider);
    this.provideExpenseRemoteSourceProvider = DoubleCheck.provider((Provider) expenseRemoteSourceImplProvider);
    this.provideReportDaoProvider = DoubleCheck.provider(AppDatabaseModule_ProvideReportDaoFactory.create(provideAppDatabaseProvider));
    this.reportLocalSourceImplProvider = ReportLocalSourceImpl_Factory.create(contextProvider, provideReportDaoProvider);
    this.provideReportLocalSourceProvider = DoubleCheck.provider((Provider) reportLocalSourceImplProvider);
    this.reportRemoteSourceImplProvider = ReportRemoteSourceImpl_Factory.create(provideApiProvider);
    this.provideReportRemoteSourceProvider = DoubleCheck.provider((Provider) reportRemoteSourceImplProvider);
    this.provideCategoryDaoProvider = DoubleCheck.provider(AppDatabaseModule_ProvideCategoryDaoFactory.create(provideAppDatabaseProvider));
    this.categoryLocalSourceImplProvider = CategoryLocalSourceImpl_Factory.create(provideCategoryDaoProvider);
    this.provideCategoryLocalSourceProvider = DoubleCheck.provider((Provider) categoryLocalSourceImplProvider);
    this.categoryRemoteSourceImplProvider = CategoryRemoteSourceImpl_Factory.create(provideApiProvider);
    this.provideCategoryRemoteSourceProvider = DoubleCheck.provider((Provider) categoryRemoteSourceImplProvider);
    this.provideCurrencyDaoProvider = DoubleCheck.provider(AppDatabaseModule_ProvideCurrencyDaoFactory.create(provideAppDatabaseProvider));
    this.currencyLocalSourceImplProvider = CurrencyLocalSourceImpl_Factory.create(provideCurrencyDaoProvider);
    this.provideCurrencyLocalSourceProvider = DoubleCheck.provider((Provider) currencyLocalSourceImplProvider);
    this.currencyRemoteSourceImplProvider = CurrencyRemoteSourceImpl_Factory.create(provideApiProvider);
    this.provideCurrencyRemoteSourceProvider = DoubleCheck.provider((Provider) currencyRemoteSourceImplProvider);
    // The user DAO and sources come last; they are read only by UserComponentImpl, which is
    // created after this method finishes.
    this.provideUserDaoProvider = DoubleCheck.provider(AppDatabaseModule_ProvideUserDaoFactory.create(provideAppDatabaseProvider));
    this.userLocalSourceImplProvider = UserLocalSourceImpl_Factory.create(provideUserDaoProvider);
    this.provideUserLocalSourceProvider = DoubleCheck.provider((Provider) userLocalSourceImplProvider);
    this.userRemoteSourceImplProvider = UserRemoteSourceImpl_Factory.create(provideApiProvider);
    this.provideUserRemoteSourceProvider = DoubleCheck.provider((Provider) userRemoteSourceImplProvider);
  }

  /**
   * Returns the cached repository, so repeated calls and the injections into MainApplication and
   * MainActivityVM all see the same instance.
   */
  @Override
  public AppRepository appRepository() {
    return provideAppRepositoryProvider.get();
  }

  /**
   * Returns a new factory on every call; nothing is cached, but the components it creates hold no
   * state of their own.
   */
  @Override
  public AuthorizationComponent.Factory authorizationComponent() {
    return new AuthorizationComponentFactory();
  }

  @Override
  public void inject(MainApplication mainApplication) {
    injectMainApplication(mainApplication);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(MainActivityVM mainActivityVM) {
    injectMainActivityVM(mainActivityVM);
  }

  @Override
  public EventTracker eventTracker() {
    return provideEventTrackerProvider.get();
  }

  /**
   * Builds a new interceptor from the stored user agent on every call; the result is a separate
   * object from the one used by the cached API.
   */
  @Override
  public UserAgentInterceptor userAgentInterceptor() {
    return new UserAgentInterceptor(userAgent);
  }

  @Override
  public UserManager userManager() {
    return userManagerProvider.get();
  }

  /**
   * Sets only the app repository on the application; the shared instance comes from the cached
   * provider.
   */
  private MainApplication injectMainApplication(MainApplication instance) {
    MainApplication_MembersInjector.injectAppRepository(instance, provideAppRepositoryProvider.get());
    return instance;
  }

  /**
   * Gives the activity the same cached user manager that the authorization view model receives.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectUserManager(instance, userManagerProvider.get());
    return instance;
  }

  /**
   * The view model gets the shared app repository and the Amplitude client held in the field, not
   * a provider-made copy.
   */
  private MainActivityVM injectMainActivityVM(MainActivityVM instance) {
    MainActivityVM_MembersInjector.injectAppRepository(instance, provideAppRepositoryProvider.get());
    MainActivityVM_MembersInjector.injectAmplitudeClient(instance, amplitudeClient);
    return instance;
  }

  /**
   * Checks all four arguments before any wiring, so a null input fails immediately with
   * NullPointerException rather than later during a get.
   */
  private static final class Factory implements AppComponent.Factory {
    @Override
    public AppComponent create(Context context, AmplitudeClient amplitudeClient,
        AppsFlyerLib appsFlyerInstance, UserAgent userAgent) {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(amplitudeClient);
      Preconditions.checkNotNull(appsFlyerInstance);
      Preconditions.checkNotNull(userAgent);
      return new DaggerAppComponent(context, amplitudeClient, appsFlyerInstance, userAgent);
    }
  }

  /**
   * Takes no token, unlike the other child factories; each create returns a new but stateless
   * implementation.
   */
  private final class AuthorizationComponentFactory implements AuthorizationComponent.Factory {
    @Override
    public AuthorizationComponent create() {
      return new AuthorizationComponentImpl();
    }
  }

  /**
   * Holds no providers of its own; its injection reads the root's user manager and event tracker
   * directly.
   */
  private final class AuthorizationComponentImpl implements AuthorizationComponent {
    @Override
    public void inject(AuthorizationVM authorizationVM) {
      injectAuthorizationVM(authorizationVM);
    }

    /**
     * Both values are root singletons, so every authorization view model shares one user manager
     * and one tracker.
     */
    private AuthorizationVM injectAuthorizationVM(AuthorizationVM instance) {
      AuthorizationVM_MembersInjector.injectUserManager(instance, userManagerProvider.get());
      AuthorizationVM_MembersInjector.injectEventTracker(instance, provideEventTrackerProvider.get());
      return instance;
    }
  }

  /**
   * Rejects a null token before building the component; an empty string is not rejected here.
   */
  private final class UserComponentFactory implements UserComponent.Factory {
    @Override
    public UserComponent create(String authToken) {
      Preconditions.checkNotNull(authToken);
      return new UserComponentImpl(authToken);
    }
  }

  /**
   * Each instance holds its own token and its own cached user repository. Two components built
   * with the same token still get distinct repositories, while the local and remote sources are
   * the root's shared ones.
   */
  private final class UserComponentImpl implements UserComponent {
    private Provider<String> authTokenProvider;

    private Provider<UserRepositoryImpl> userRepositoryImplProvider;

    private Provider<UserRepository> provideUserRepositoryProvider;

    private UserComponentImpl(String authTokenParam) {

      initialize(authTokenParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final String authTokenParam) {
      // The token is wrapped as a fixed-instance provider, so the repository always sees the
      // string passed to create.
      this.authTokenProvider = InstanceFactory.create(authTokenParam);
      this.userRepositoryImplProvider = UserRepositoryImpl_Factory.create(authTokenProvider, provideUserLocalSourceProvider, provideUserRemoteSourceProvider);
      // Caching is per component instance: userRepository() and inject(UserVM) return the same
      // repository within one component, but not across components.
      this.provideUserRepositoryProvider = DoubleCheck.provider((Provider) userRepositoryImplProvider);
    }

    @Override
    public void inject(UserVM userVM) {
      injectUserVM(userVM);
    }

    @Override
    public UserRepository userRepository() {
      return provideUserRepositoryProvider.get();
    }

    /**
     * The view model receives this component's repository, tying it to the token the component was
     * created with.
     */
    private UserVM injectUserVM(UserVM instance) {
      UserVM_MembersInjector.injectUserRepository(instance, provideUserRepositoryProvider.get());
      return instance;
    }
  }

  /**
   * Same null check as the other token factories; a new CurrencyComponentImpl is built on every
   * call.
   */
  private final class CurrencyComponentFactory implements CurrencyComponent.Factory {
    @Override
    public CurrencyComponent create(String authToken) {
      Preconditions.checkNotNull(authToken);
      return new CurrencyComponentImpl(authToken);
    }
  }

  /**
   * Per-token holder of one cached currency repository built on the root's shared currency
   * sources.
   */
  private final class CurrencyComponentImpl implements CurrencyComponent {
    private Provider<String> authTokenProvider;

    private Provider<CurrencyRepositoryImpl> currencyRepositoryImplProvider;

    private Provider<CurrencyRepository> provideCurrencyRepositoryProvider;

    private CurrencyComponentImpl(String authTokenParam) {

      initialize(authTokenParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final String authTokenParam) {
      this.authTokenProvider = InstanceFactory.create(authTokenParam);
      // The currency repository is given the token and the root's cached currency sources, so only
      // the repository differs per component.
      this.currencyRepositoryImplProvider = CurrencyRepositoryImpl_Factory.create(authTokenProvider, provideCurrencyLocalSourceProvider, provideCurrencyRemoteSourceProvider);
      this.provideCurrencyRepositoryProvider = DoubleCheck.provider((Provider) currencyRepositoryImplProvider);
    }

    @Override
    public void inject(CurrencyVM currencyVM) {
      injectCurrencyVM(currencyVM);
    }

    @Override
    public CurrencyRepository currencyRepository() {
      return provideCurrencyRepositoryProvider.get();
    }

    /**
     * The currency view model is bound to this component's repository and, through it, to that
     * token.
     */
    private CurrencyVM injectCurrencyVM(CurrencyVM instance) {
      CurrencyVM_MembersInjector.injectCurrencyRepository(instance, provideCurrencyRepositoryProvider.get());
      return instance;
    }
  }

  /**
   * Rejects a null token, then builds a new category component for it.
   */
  private final class CategoryComponentFactory implements CategoryComponent.Factory {
    @Override
    public CategoryComponent create(String authToken) {
      Preconditions.checkNotNull(authToken);
      return new CategoryComponentImpl(authToken);
    }
  }

  /**
   * Per-token holder of one cached category repository; the category DAO and sources underneath
   * remain root singletons.
   */
  private final class CategoryComponentImpl implements CategoryComponent {
    private Provider<String> authTokenProvider;

    private Provider<CategoryRepositoryImpl> categoryRepositoryImplProvider;

    private Provider<CategoryRepository> provideCategoryRepositoryProvider;

    private CategoryComponentImpl(String authTokenParam) {

      initialize(authTokenParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final String authTokenParam) {
      this.authTokenProvider = InstanceFactory.create(authTokenParam);
      // Reads the root's category source providers, which initialize has already set before any
      // child can be created.
      this.categoryRepositoryImplProvider = CategoryRepositoryImpl_Factory.create(authTokenProvider, provideCategoryLocalSourceProvider, provideCategoryRemoteSourceProvider);
      this.provideCategoryRepositoryProvider = DoubleCheck.provider((Provider) categoryRepositoryImplProvider);
    }

    @Override
    public void inject(CategoryVM categoryVM) {
      injectCategoryVM(categoryVM);
    }

    @Override
    public CategoryRepository categoryRepository() {
      return provideCategoryRepositoryProvider.get();
    }

    /**
     * The category view model gets the same repository that categoryRepository() returns for this
     * component.
     */
    private CategoryVM injectCategoryVM(CategoryVM instance) {
      CategoryVM_MembersInjector.injectCategoryRepository(instance, provideCategoryRepositoryProvider.get());
      return instance;
    }
  }

  /**
   * Rejects a null token; each call builds a separate expense/report component with its own
   * repositories.
   */
  private final class ExpenseReportComponentFactory implements ExpenseReportComponent.Factory {
    @Override
    public ExpenseReportComponent create(String authToken) {
      Preconditions.checkNotNull(authToken);
      return new ExpenseReportComponentImpl(authToken);
    }
  }

  /**
   * Holds two cached repositories, expenses and reports, both created from the same token and the
   * root's shared sources.
   */
  private final class ExpenseReportComponentImpl implements ExpenseReportComponent {
    private Provider<String> authTokenProvider;

    private Provider<ExpensesRepositoryImpl> expensesRepositoryImplProvider;

    private Provider<ExpensesRepository> provideExpensesRepositoryProvider;

    private Provider<ReportsRepositoryImpl> reportsRepositoryImplProvider;

    private Provider<ReportsRepository> provideReportsRepositoryProvider;

    private ExpenseReportComponentImpl(String authTokenParam) {

      initialize(authTokenParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final String authTokenParam) {
      // One token provider feeds both repositories, so expenses and reports in a component always
      // use the same token.
      this.authTokenProvider = InstanceFactory.create(authTokenParam);
      this.expensesRepositoryImplProvider = ExpensesRepositoryImpl_Factory.create(authTokenProvider, provideExpenseLocalSourceProvider, provideExpenseRemoteSourceProvider);
      this.provideExpensesRepositoryProvider = DoubleCheck.provider((Provider) expensesRepositoryImplProvider);
      // The report repository is built independently of the expense one; neither depends on the
      // other, so their order here is free.
      this.reportsRepositoryImplProvider = ReportsRepositoryImpl_Factory.create(authTokenProvider, provideReportLocalSourceProvider, provideReportRemoteSourceProvider);
      this.provideReportsRepositoryProvider = DoubleCheck.provider((Provider) reportsRepositoryImplProvider);
    }

    @Override
    public void inject(ExpenseListVM expenseListVM) {
      injectExpenseListVM(expenseListVM);
    }

    @Override
    public void inject(ExpenseAddEditVM expenseAddEditVM) {
      injectExpenseAddEditVM(expenseAddEditVM);
    }

    @Override
    public ExpensesRepository expensesRepository() {
      return provideExpensesRepositoryProvider.get();
    }

    @Override
    public void inject(ReportListVM reportListVM) {
      injectReportListVM(reportListVM);
    }

    @Override
    public void inject(ReportViewerVM reportViewerVM) {
      injectReportViewerVM(reportViewerVM);
    }

    @Override
    public ReportsRepository reportsRepository() {
      return provideReportsRepositoryProvider.get();
    }

    /**
     * List view model gets this component's expense repository and the root's shared event
     * tracker.
     */
    private ExpenseListVM injectExpenseListVM(ExpenseListVM instance) {
      ExpenseListVM_MembersInjector.injectExpensesRepository(instance, provideExpensesRepositoryProvider.get());
      ExpenseListVM_MembersInjector.injectEventTracker(instance, provideEventTrackerProvider.get());
      return instance;
    }

    /**
     * The add/edit view model is the only one given both repositories; within one component they
     * are the same instances the other view models see.
     */
    private ExpenseAddEditVM injectExpenseAddEditVM(ExpenseAddEditVM instance) {
      ExpenseAddEditVM_MembersInjector.injectExpensesRepository(instance, provideExpensesRepositoryProvider.get());
      ExpenseAddEditVM_MembersInjector.injectReportsRepository(instance, provideReportsRepositoryProvider.get());
      ExpenseAddEditVM_MembersInjector.injectEventTracker(instance, provideEventTrackerProvider.get());
      return instance;
    }

    /**
     * Report list and report viewer receive the identical cached report repository, so they share
     * its state within one component.
     */
    private ReportListVM injectReportListVM(ReportListVM instance) {
      ReportListVM_MembersInjector.injectReportsRepository(instance, provideReportsRepositoryProvider.get());
      ReportListVM_MembersInjector.injectEventTracker(instance, provideEventTrackerProvider.get());
      return instance;
    }

    /**
     * The viewer gets the same report repository and tracker as the list view model created from
     * this component.
     */
    private ReportViewerVM injectReportViewerVM(ReportViewerVM instance) {
      ReportViewerVM_MembersInjector.injectReportsRepository(instance, provideReportsRepositoryProvider.get());
      ReportViewerVM_MembersInjector.injectEventTracker(instance, provideEventTrackerProvider.get());
      return instance;
    }
  }
}
