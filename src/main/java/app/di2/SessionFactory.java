/*
 * Dagger-style factory for the session configuration. get pulls a user repository and a session
 * repository from their providers on each call and passes them to the profile module's
 * provideSession. The static create builds the factory, and the static provideSession can be
 * called directly with ready repositories.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import repository.SessionRepository;
import repository.UserRepository;

import session.Session;

public final class SessionFactory implements Factory<Session.Configuration> {
  private final ProfileModule module;

  private final Provider<UserRepository> userProvider;

  private final Provider<SessionRepository> sessionProvider;

  public SessionFactory(ProfileModule module, Provider<UserRepository> userProvider,
      Provider<SessionRepository> sessionProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public Session.Configuration get() {
    return provideSession(module, userProvider.get(), sessionProvider.get());
  }

  public static SessionFactory create(ProfileModule module,
      Provider<UserRepository> userProvider, Provider<SessionRepository> sessionProvider) {
    return new SessionFactory(module, userProvider, sessionProvider);
  }

  public static Session.Configuration provideSession(ProfileModule instance,
      UserRepository userRepository, SessionRepository sessionRepository) {
    // Preconditions.checkNotNull throws a NullPointerException with this message if the module
    // returns null.
    return Preconditions.checkNotNull(instance.provideSession(userRepository, sessionRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
