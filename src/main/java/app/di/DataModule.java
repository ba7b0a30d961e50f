/*
 * Fills the data module with the app's shared services. For each type it adds a BeanDefinition on
 * the module's root scope that pairs the Kotlin class with a factory object from this package.
 * Nothing is built here: Koin calls a factory only when something first asks for its type, and the
 * factory then resolves its own inputs from the same scope. Because of that, the order of
 * registrations does not limit which type may depend on which. Most entries are Kind.Single, three
 * are Kind.Factory, and four definitions also answer to a second type through bind.
 */
package app.di;

import android.content.SharedPreferences;

import accounts.persistence.AccountRepository;
import accounts.persistence.AuthService;

import app.api.DataStreamRegistry;
import app.api.SocketManager;
import app.api.ThreadsAPI;
import app.api.TierManager;
import app.cache.ContentCache;
import app.cache.EmojiRepository;
import app.cache.GateKeeperStore;
import app.cache.NotificationStore;
import app.cache.ThreadTemplateStore;
import app.cache.ViewerRepository;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Definitions;
import org.koin.core.definition.Kind;
import org.koin.core.definition.Properties;
import app.contenttask.ContentTaskManager;
import app.core.DeepLinkHandler;
import app.core.FileStore;
import app.core.FileUploader;
import app.core.FilesDirectoryProvider;
import app.core.GettingStartedPrefs;
import app.core.OrgStore;
import app.core.PermissionHandler;
import app.core.RemoteFeatureFlags;
import app.core.ScreenshotObserver;
import app.core.UpdateCoordinator;
import app.core.UserSession;
import app.core.UserSettingsStore;
import app.emoji.ReactionFrecencyStore;
import app.groups.GroupListStore;
import app.login.LoginCoordinator;
import app.navigation.ModalController;
import app.navigation.TabController;
import app.navigation.TabResolver;
import app.notifications.ui.NotificationCountsRepository;
import app.recentlyviewed.RecentlyViewedStore;
import app.richtext.RichTextCodec;
import app.richtext.blocks.BlockContentCache;
import app.richtext3.SpanStyler;
import app.store.UserPreferencesStore;
import audio.Player;
import audio.VoiceMemoViewModel;
import search.RecentSearchRepository;
import search.SearchStore;

import kotlin.collections.CollectionsKt;

import com.squareup.moshi.Moshi;

import connectivity.ConnectivityMonitor;

import org.koin.dsl.DefinitionBindingKt;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import org.koin.core.module.ModuleKt;
import org.koin.core.module.Module;

import org.koin.core.qualifier.QualifierKt;
import org.koin.core.qualifier.StringQualifier;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class DataModule extends Lambda implements Function1 {

    public static final DataModule INSTANCE = new DataModule();

    DataModule() {
        super(1);
    }

    /**
     * Runs once, when ModuleKt.module builds dataModule in AppModules. Each addDefinition adds to
     * module.getDefinitions(). With override false, a second entry with the same type, qualifier
     * and scope is rejected rather than replacing the first.
     */
    public final void invoke(Module module) {
        // A null module fails here, before any definition is added.
        Intrinsics.checkNotNullParameter(module, "$this$module");
        SharedPreferencesFactory preferencesFactory = SharedPreferencesFactory.INSTANCE;
        Definitions definitions = Definitions.INSTANCE;
        // TierManager, the AuthService store, GettingStartedPrefs, OrgStore and RemoteFeatureFlags
        // all fetch this one SharedPreferences instance, so they read and write a single
        // preferences file.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(SharedPreferences.class), null, preferencesFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        FilesDirectoryProviderFactory filesDirectoryProviderFactory = FilesDirectoryProviderFactory.INSTANCE;
        // The definition is kept in a variable, unlike most entries, because bind needs the same
        // object after it has been added.
        BeanDefinition filesDirectoryProviderDefinition = new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(FilesDirectoryProvider.class), null, filesDirectoryProviderFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties());
        ModuleKt.addDefinition(module.getDefinitions(), filesDirectoryProviderDefinition);
        // bind adds FileStore as a secondary type of this definition. get(FileStore) then returns
        // the FilesDirectoryProvider single instead of creating a second object.
        DefinitionBindingKt.bind(filesDirectoryProviderDefinition, Reflection.getOrCreateKotlinClass(FileStore.class));
        TierManagerFactory tierManagerFactory = TierManagerFactory.INSTANCE;
        // TierManagerFactory always builds this TierManager for "PROD". ThreadsAPI and
        // SocketManager both take it as input.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(TierManager.class), null, tierManagerFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        // AuthService follows the same build, add, bind pattern; its factory needs
        // SharedPreferences and Moshi.
        AuthServiceFactory authServiceFactory = AuthServiceFactory.INSTANCE;
        BeanDefinition authServiceDefinition = new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(AuthService.class), null, authServiceFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties());
        ModuleKt.addDefinition(module.getDefinitions(), authServiceDefinition);
        // After this bind, code asking for UserSession and code asking for AuthService share one
        // object. SocketManagerFactory resolves it as AuthService.
        DefinitionBindingKt.bind(authServiceDefinition, Reflection.getOrCreateKotlinClass(UserSession.class));
        AccountRepositoryFactory accountRepositoryFactory = AccountRepositoryFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(AccountRepository.class), null, accountRepositoryFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        UpdateCoordinatorFactory updateCoordinatorFactory = UpdateCoordinatorFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(UpdateCoordinator.class), null, updateCoordinatorFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        MoshiFactory moshiFactory = MoshiFactory.INSTANCE;
        // A single Moshi, configured by MoshiFactory, is used by ThreadsAPI, SocketManager, the
        // AuthService store and the four stores built on UserPreferencesStore. All JSON handled
        // through them therefore goes through the same adapters.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(Moshi.class), null, moshiFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        ThreadsApiFactory threadsApiFactory = ThreadsApiFactory.INSTANCE;
        // ThreadsApiFactory builds this through ThreadsAPI.Companion.create from the TierManager
        // and Moshi singles. GroupListStore, SocketManager and UserPreferencesStore all receive
        // this one instance.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(ThreadsAPI.class), null, threadsApiFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        DataStreamRegistryFactory dataStreamRegistryFactory = DataStreamRegistryFactory.INSTANCE;
        // DataStreamRegistry needs nothing itself. SocketManager, UserPreferencesStore and
        // ViewerRepository each take this shared registry.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(DataStreamRegistry.class), null, dataStreamRegistryFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        ConnectivityMonitorFactory connectivityMonitorFactory = ConnectivityMonitorFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(ConnectivityMonitor.class), null, connectivityMonitorFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        SocketManagerFactory socketManagerFactory = SocketManagerFactory.INSTANCE;
        // SocketManager takes five singles: TierManager, Moshi, AuthService, DataStreamRegistry
        // and ThreadsAPI. Its first lookup builds any of these not yet made, and through them
        // SharedPreferences.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(SocketManager.class), null, socketManagerFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        ContentTaskManagerFactory contentTaskManagerFactory = ContentTaskManagerFactory.INSTANCE;
        // ContentTaskManager, ScreenshotObserver, NotificationStore and
        // NotificationCountsRepository below are built with no inputs. Registering them as singles
        // only decides that one instance is shared.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(ContentTaskManager.class), null, contentTaskManagerFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        ScreenshotObserverFactory screenshotObserverFactory = ScreenshotObserverFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(ScreenshotObserver.class), null, screenshotObserverFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        NotificationStoreFactory notificationStoreFactory = NotificationStoreFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(NotificationStore.class), null, notificationStoreFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        NotificationCountsRepositoryFactory notificationCountsRepositoryFactory = NotificationCountsRepositoryFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(NotificationCountsRepository.class), null, notificationCountsRepositoryFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        // DeepLinkHandlerFactory reads nothing from the scope. Each lookup of this Kind.Factory
        // entry yields a separate DeepLinkHandler that shares no object with other lookups.
        DeepLinkHandlerFactory deepLinkHandlerFactory = DeepLinkHandlerFactory.INSTANCE;
        // The Kind.Factory entries, here and in CrashlyticsModule, pass makeOptions with
        // createdAtStart at its default, false, as the Kind.Single entries do.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(DeepLinkHandler.class), null, deepLinkHandlerFactory, Kind.Factory, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        // Two callers get two GroupListStore objects, both over the one ThreadsAPI single.
        GroupListStoreFactory groupListStoreFactory = GroupListStoreFactory.INSTANCE;
        // Another Kind.Factory entry. Its factory looks up ThreadsAPI from the scope each time
        // it runs.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(GroupListStore.class), null, groupListStoreFactory, Kind.Factory, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        ContentCacheFactory contentCacheFactory = ContentCacheFactory.INSTANCE;
        // ContentCache and BlockContentCache are separate types with separate definitions, so each
        // is its own single and neither is built from the other.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(ContentCache.class), null, contentCacheFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        BlockContentCacheFactory blockContentCacheFactory = BlockContentCacheFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(BlockContentCache.class), null, blockContentCacheFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        RichTextCodecFactory richTextCodecFactory = RichTextCodecFactory.INSTANCE;
        // RichTextCodec and SpanStyler have no inputs; each is one shared instance.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(RichTextCodec.class), null, richTextCodecFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        SpanStylerFactory spanStylerFactory = SpanStylerFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(SpanStyler.class), null, spanStylerFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        LoginCoordinatorFactory loginCoordinatorFactory = LoginCoordinatorFactory.INSTANCE;
        // LoginCoordinator is built with no inputs, so resolving it does not touch the network or
        // preferences singles.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(LoginCoordinator.class), null, loginCoordinatorFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        ViewerRepositoryFactory viewerRepositoryFactory = ViewerRepositoryFactory.INSTANCE;
        // ViewerRepository takes the shared DataStreamRegistry, so it sees the same registry as
        // SocketManager and UserPreferencesStore.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(ViewerRepository.class), null, viewerRepositoryFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        ThreadTemplateStoreFactory threadTemplateStoreFactory = ThreadTemplateStoreFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(ThreadTemplateStore.class), null, threadTemplateStoreFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        RemoteFeatureFlagsFactory remoteFeatureFlagsFactory = RemoteFeatureFlagsFactory.INSTANCE;
        // RemoteFeatureFlags reads from the shared SharedPreferences single.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(RemoteFeatureFlags.class), null, remoteFeatureFlagsFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        RecentSearchRepositoryFactory recentSearchRepositoryFactory = RecentSearchRepositoryFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(RecentSearchRepository.class), null, recentSearchRepositoryFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        PermissionHandlerFactory permissionHandlerFactory = PermissionHandlerFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(PermissionHandler.class), null, permissionHandlerFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        FileUploaderFactory fileUploaderFactory = FileUploaderFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(FileUploader.class), null, fileUploaderFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        UserPreferencesStoreFactory userPreferencesStoreFactory = UserPreferencesStoreFactory.INSTANCE;
        // UserPreferencesStore needs ThreadsAPI, DataStreamRegistry and SocketManager, so its
        // first lookup can build most of the network singles. RecentlyViewedStore, SearchStore,
        // ReactionFrecencyStore and UserSettingsStore each take it together with Moshi.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(UserPreferencesStore.class), null, userPreferencesStoreFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        RecentlyViewedStoreFactory recentlyViewedStoreFactory = RecentlyViewedStoreFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(RecentlyViewedStore.class), null, recentlyViewedStoreFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        SearchStoreFactory searchStoreFactory = SearchStoreFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(SearchStore.class), null, searchStoreFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        ReactionFrecencyStoreFactory reactionFrecencyStoreFactory = ReactionFrecencyStoreFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(ReactionFrecencyStore.class), null, reactionFrecencyStoreFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        UserSettingsStoreFactory userSettingsStoreFactory = UserSettingsStoreFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(UserSettingsStore.class), null, userSettingsStoreFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        GettingStartedPrefsFactory gettingStartedPrefsFactory = GettingStartedPrefsFactory.INSTANCE;
        // GettingStartedPrefs and OrgStore below both wrap the same SharedPreferences single as
        // TierManager and RemoteFeatureFlags.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(GettingStartedPrefs.class), null, gettingStartedPrefsFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        EmojiRepositoryFactory emojiRepositoryFactory = EmojiRepositoryFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(EmojiRepository.class), null, emojiRepositoryFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        GateKeeperStoreFactory gateKeeperStoreFactory = GateKeeperStoreFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(GateKeeperStore.class), null, gateKeeperStoreFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        OrgStoreFactory orgStoreFactory = OrgStoreFactory.INSTANCE;
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(OrgStore.class), null, orgStoreFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        PlayerFactory playerFactory = PlayerFactory.INSTANCE;
        // Registered under Player while PlayerFactory returns an AudioPlayer. Only a lookup of
        // Player matches this definition; AudioPlayer is not bound as a second type.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(Player.class), null, playerFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        VoiceMemoViewModelFactory voiceMemoViewModelFactory = VoiceMemoViewModelFactory.INSTANCE;
        // Registered on module.getRootScope() as Kind.Factory, not as Kind.Single like the stores.
        ModuleKt.addDefinition(module.getDefinitions(), new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(VoiceMemoViewModel.class), null, voiceMemoViewModelFactory, Kind.Factory, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties()));
        // named() turns the text into a StringQualifier. A TabController lookup has to pass an
        // equal qualifier, because this definition has no unqualified form.
        StringQualifier tabQualifier = QualifierKt.named("MainTabActivity");
        TabControllerFactory tabControllerFactory = TabControllerFactory.INSTANCE;
        BeanDefinition tabControllerDefinition = new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(TabController.class), tabQualifier, tabControllerFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties());
        ModuleKt.addDefinition(module.getDefinitions(), tabControllerDefinition);
        // TabController also answers to TabResolver through this bind.
        DefinitionBindingKt.bind(tabControllerDefinition, Reflection.getOrCreateKotlinClass(TabResolver.class));
        // ModalController uses the same scheme under its own qualifier.
        StringQualifier modalQualifier = QualifierKt.named("ModalActivity");
        ModalControllerFactory modalControllerFactory = ModalControllerFactory.INSTANCE;
        BeanDefinition modalControllerDefinition = new BeanDefinition(module.getRootScope(), Reflection.getOrCreateKotlinClass(ModalController.class), modalQualifier, modalControllerFactory, Kind.Single, CollectionsKt.emptyList(), module.makeOptions(false, false), new Properties());
        ModuleKt.addDefinition(module.getDefinitions(), modalControllerDefinition);
        // Both controllers now answer to TabResolver. Their qualifiers are the only thing that
        // tells the two definitions apart.
        DefinitionBindingKt.bind(modalControllerDefinition, Reflection.getOrCreateKotlinClass(TabResolver.class));
    }

    @Override
    public Object invoke(Object p1) {
        // Bridge for the generic Function1 call. The cast assumes Koin passes a Module.
        invoke((Module) p1);
        return Unit.INSTANCE;
    }
}
