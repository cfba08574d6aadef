/*
 * Supplies Dagger with SecretStore objects: get and newInstance build a fresh one, and create
 * returns a shared factory.
 */
package fr.quavivia.kairos.data.settings;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
})
public final class SecretStore_Factory implements Factory<SecretStore> {
  @Override
  public SecretStore get() {
    return newInstance();
  }

  public static SecretStore_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SecretStore newInstance() {
    return new SecretStore();
  }

  // Class initialization on first access makes INSTANCE once, lazily and thread-safely.
  private static final class InstanceHolder {
    static final SecretStore_Factory INSTANCE = new SecretStore_Factory();
  }
}
