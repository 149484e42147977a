/*
 * Singleton settings facade that reads and writes app options through two key-value stores, a
 * public one and a private one, and supplies a default when a key is missing. Some defaults are
 * saved once computed: isAutoConnect does this on first read, and initDefaults does it for the
 * ports. After that, later reads stay stable. Ports are stored as strings, and their defaults are
 * offset by a per-user number. The instance listens to the public store and asks the service
 * controller to update when the profile id changes while direct boot is usable.
 */
package unnamed;

import com.talvinor.android.BootReceiver;
import com.talvinor.android.Core;
import com.talvinor.android.ServiceController;
import com.talvinor.android.TcpFastOpen;
import com.talvinor.android.database.PrivateDatabase;
import com.talvinor.android.database.PublicDatabase;

import java.net.InetSocketAddress;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implementing StoreChangeListener lets the singleton react to public-store writes in
 * onStoreChanged.
 */
public final class ProxyPreferences implements StoreChangeListener {
  public static final ProxyPreferences INSTANCE = new ProxyPreferences();
  /**
   * A second name for the same singleton.
   */
  public static final ProxyPreferences instance = INSTANCE;

  public static final KeyValueStore publicStore = new KeyValueStore(PublicDatabase.Companion.getDao());
  /**
   * Plugin, per-app proxy flags, the proxied list, udp fallback, the dirty flag and the nullable
   * profile id use the private store; every other setting uses the public one.
   */
  public static final KeyValueStore privateStore = new KeyValueStore(PrivateDatabase.Companion.getKvPairDao());

  // Listen for changes of the public store
  static {
    // Static fields are set in textual order, so this registration runs after both stores exist
    // but before userId is assigned.
    publicStore.registerChangeListener(INSTANCE);
  }

  /**
   * Computed once, from UserIdProvider, on the first getUserId call.
   */
  public static final Lazy<Integer> userId = LazyKt.lazy(UserIdProvider.INSTANCE);

  /**
   * Reads an int setting that may be stored either as an int or as a string under the key.
   */
  public final int getIntSetting(String key, int defaultValue) {
    Integer stored = publicStore.getInt(key);
    if (stored != null) {
      // An int found here is also written back as a string before it is returned.
      publicStore.putString(key, stored.toString());
      return stored;
    }
    // With no int stored, the string is parsed with defaultValue plus the user number as the
    // fallback argument; for example, a proxy default of 1080 with a user number of 10 gives 1090.
    return NumberParseKt.parsePort(publicStore.getString(key), defaultValue + getUserId());
  }

  public final int getUserId() {
    // getValue runs the provider on the first call only.
    return userId.getValue();
  }

  /**
   * Writes defaults only for keys that are still missing, so stored values match what the getters
   * return; values already stored are left alone.
   */
  public final void initDefaults() {
    // Called only for its side effect of saving the auto-connect default.
    isAutoConnect();
    if (publicStore.getBoolean("tcp_fastopen") == null) {
      // isTcpFastOpen is false whenever support is missing, so an unsupported device stores false.
      publicStore.putBoolean("tcp_fastopen", isTcpFastOpen());
    }
    if (publicStore.getString("portProxy") == null) {
      // Saves the getter's result, which for a missing key comes from getIntSetting's fallback
      // path and so includes the user offset.
      setProxyPort(getProxyPort());
    }
    if (publicStore.getString("portLocalDns") == null) {
      setLocalDnsPort(getLocalDnsPort());
    }
    if (publicStore.getString("portTransproxy") == null) {
      setTransproxyPort(getTransproxyPort());
    }
  }

  public final boolean isAutoConnect() {
    Boolean value = publicStore.getBoolean("isAutoConnect");
    if (value == null) {
      // On first read the default follows BootReceiver's enabled state and is saved, so later
      // changes to that state no longer affect this setting.
      boolean def = BootReceiver.Companion.getEnabled();
      publicStore.putBoolean("isAutoConnect", def);
      return def;
    }
    return value;
  }

  public final String getPlugin() {
    String it = privateStore.getString("plugin");
    return it != null ? it : "";
  }

  public final void setPlugin(String value) {
    privateStore.putString("plugin", value);
  }

  /**
   * Missing boolean keys in either store read as false.
   */
  public final boolean isProxyApps() {
    Boolean value = privateStore.getBoolean("isProxyApps");
    return value != null ? value : false;
  }

  public final void setProxyApps(boolean value) {
    privateStore.putBoolean("isProxyApps", value);
  }

  public final boolean isBypassApps() {
    Boolean value = privateStore.getBoolean("isBypassApps");
    return value != null ? value : false;
  }

  public final void setBypassApps(boolean value) {
    privateStore.putBoolean("isBypassApps", value);
  }

  public final String getProxyed() {
    String it = privateStore.getString("Proxyed");
    return it != null ? it : "";
  }

  public final void setProxyed(String value) {
    privateStore.putString("Proxyed", value);
  }

  /**
   * Reads the public store and defaults to 0, while getProfileIdOrNull reads the same key from the
   * private store and keeps null.
   */
  public final long getProfileId() {
    Long it = publicStore.getLong("profileId");
    return it != null ? it.longValue() : 0L;
  }

  public final void setProfileId(long value) {
    publicStore.putLong("profileId", value);
  }

  public final Long getProfileIdOrNull() {
    return privateStore.getLong("profileId");
  }

  public final void setProfileIdOrNull(Long value) {
    privateStore.putNullableLong("profileId", value);
  }

  public final boolean getProfileDirty() {
    Boolean value = privateStore.getBoolean("profileDirty");
    return value != null ? value : false;
  }

  public final void setProfileDirty(boolean value) {
    privateStore.putBoolean("profileDirty", value);
  }

  /**
   * There is no default here: null means no value is stored.
   */
  public final Long getUdpFallback() {
    return privateStore.getLong("udpFallback");
  }

  public final void setUdpFallback(Long value) {
    privateStore.putNullableLong("udpFallback", value);
  }

  public final String getServiceMode() {
    String it = publicStore.getString("serviceMode");
    // Defaults to the vpn mode when unset.
    return it != null ? it : "vpn";
  }

  public final boolean isDirectBootUsable() {
    return Core.INSTANCE.getDirectBootSupported() && isDirectBootAware();
  }

  public final boolean isDirectBootAware() {
    // Only a stored TRUE counts; null and false both give false.
    return Intrinsics.areEqual(publicStore.getBoolean("directBootAware"), Boolean.TRUE);
  }

  public final String getListenAddress() {
    // Sharing over LAN binds to all interfaces; otherwise the listener stays on loopback.
    return publicStore.getBooleanOrDefault("shareOverLan", false) ? "0.0.0.0" : "127.0.0.1";
  }

  public final boolean isTcpFastOpen() {
    // Both platform support and the stored flag must be true.
    return TcpFastOpen.INSTANCE.isSupported() && publicStore.getBooleanOrDefault("tcp_fastopen", false);
  }

  public final void setLocalDnsPort(int value) {
    publicStore.putString("portLocalDns", String.valueOf(value));
  }

  public final int getLocalDnsPort() {
    // This default, like those of the other two ports, is offset by the user number through
    // getIntSetting.
    return getIntSetting("portLocalDns", 5450);
  }

  public final void setProxyPort(int value) {
    publicStore.putString("portProxy", String.valueOf(value));
  }

  public final int getProxyPort() {
    return getIntSetting("portProxy", 1080);
  }

  public final void setTransproxyPort(int value) {
    publicStore.putString("portTransproxy", String.valueOf(value));
  }

  public final int getTransproxyPort() {
    return getIntSetting("portTransproxy", 8200);
  }

  public final InetSocketAddress getLocalSocketAddress() {
    // Always loopback with the proxy port, whatever getListenAddress returns.
    return new InetSocketAddress("127.0.0.1", getProxyPort());
  }

  public final long getSelectedNodeId() {
    Long it = publicStore.getLong("selected_node_id");
    return it != null ? it.longValue() : 0L;
  }

  public final void setSelectedNodeId(long value) {
    publicStore.putLong("selected_node_id", value);
  }

  public final String getNodeSelectMode() {
    String it = publicStore.getString("node_select_mode");
    return it != null ? it : "smart";
  }

  public final void setNodeSelectMode(String value) {
    // Setters with this check reject null, while setPlugin, setProxyed, setConfigUrl,
    // setServerApiUrl and setAvatarUrl pass the value on unchecked.
    Intrinsics.checkNotNullParameter(value, "value");
    publicStore.putString("node_select_mode", value);
  }

  public final String getSelectedRegion() {
    String it = publicStore.getString("selected_region");
    return it != null ? it : "";
  }

  public final void setSelectedRegion(String value) {
    Intrinsics.checkNotNullParameter(value, "value");
    publicStore.putString("selected_region", value);
  }

  public final String getToken() {
    String it = publicStore.getString("v2board_token");
    return it != null ? it : "";
  }

  public final void setToken(String value) {
    Intrinsics.checkNotNullParameter(value, "value");
    publicStore.putString("v2board_token", value);
  }

  public final String getEmail() {
    String it = publicStore.getString("v2board_email");
    return it != null ? it : "";
  }

  public final void setEmail(String value) {
    Intrinsics.checkNotNullParameter(value, "value");
    publicStore.putString("v2board_email", value);
  }

  public final boolean isLoggedIn() {
    Boolean value = publicStore.getBoolean("v2board_logged_in");
    return value != null ? value : false;
  }

  public final void setLoggedIn(boolean value) {
    publicStore.putBoolean("v2board_logged_in", value);
  }

  public final String getSubscribeUrl() {
    String it = publicStore.getString("v2board_subscribe_url");
    return it != null ? it : "";
  }

  public final void setSubscribeUrl(String value) {
    Intrinsics.checkNotNullParameter(value, "value");
    publicStore.putString("v2board_subscribe_url", value);
  }

  public final long getExpireTime() {
    // Missing long keys read as 0.
    Long it = publicStore.getLong("v2board_expire_time");
    return it != null ? it.longValue() : 0L;
  }

  public final void setExpireTime(long value) {
    publicStore.putLong("v2board_expire_time", value);
  }

  public final long getUsedTraffic() {
    Long it = publicStore.getLong("v2board_used_traffic");
    return it != null ? it.longValue() : 0L;
  }

  public final void setUsedTraffic(long value) {
    publicStore.putLong("v2board_used_traffic", value);
  }

  public final long getTotalTraffic() {
    Long it = publicStore.getLong("v2board_total_traffic");
    return it != null ? it.longValue() : 0L;
  }

  public final void setTotalTraffic(long value) {
    publicStore.putLong("v2board_total_traffic", value);
  }

  /**
   * Stores the account's id under its own key; getUserId does not read this key and returns the
   * lazy per-user number instead.
   */
  public final void setUserId(long value) {
    publicStore.putLong("v2board_user_id", value);
  }

  public final long getLastSyncTime() {
    Long it = publicStore.getLong("v2board_last_sync_time");
    return it != null ? it.longValue() : 0L;
  }

  public final void setLastSyncTime(long value) {
    publicStore.putLong("v2board_last_sync_time", value);
  }

  public final String getAclUrl() {
    String it = publicStore.getString("acl_url");
    return it != null ? it : "";
  }

  public final String getPlanListCache() {
    String it = publicStore.getString("v2board_plan_list_cache");
    return it != null ? it : "";
  }

  public final void setPlanListCache(String value) {
    Intrinsics.checkNotNullParameter(value, "value");
    publicStore.putString("v2board_plan_list_cache", value);
  }

  public final long getPlanListCacheTime() {
    Long it = publicStore.getLong("v2board_plan_list_cache_time");
    return it != null ? it.longValue() : 0L;
  }

  public final void setPlanListCacheTime(long value) {
    publicStore.putLong("v2board_plan_list_cache_time", value);
  }

  public final long getLastReadNoticeId() {
    Long it = publicStore.getLong("v2board_last_read_notice_id");
    return it != null ? it.longValue() : 0L;
  }

  public final void setLastReadNoticeId(long value) {
    publicStore.putLong("v2board_last_read_notice_id", value);
  }

  public final String getCliApiUrl() {
    String it = publicStore.getString("v2board_cli_api_url");
    return it != null ? it : "";
  }

  public final void setCliApiUrl(String value) {
    Intrinsics.checkNotNullParameter(value, "value");
    publicStore.putString("v2board_cli_api_url", value);
  }

  public final String getInnerApiUrl() {
    String it = publicStore.getString("v2board_inner_api_url");
    return it != null ? it : "";
  }

  public final void setInnerApiUrl(String value) {
    Intrinsics.checkNotNullParameter(value, "value");
    publicStore.putString("v2board_inner_api_url", value);
  }

  /**
   * Clears only the login and account fields; sync time, caches, the notice id and the API URLs
   * keep their values.
   */
  public final void resetState() {
    setToken("");
    setEmail("");
    setLoggedIn(false);
    setSubscribeUrl("");
    setUserId(0L);
    setExpireTime(0L);
    setUsedTraffic(0L);
    setTotalTraffic(0L);
  }

  /**
   * Base URL of the app's config server; empty when unset (the built-in one is used then).
   */
  public final String getConfigUrl() {
    String it = publicStore.getString("config_url");
    return it != null ? it : "";
  }

  public final void setConfigUrl(String value) {
    publicStore.putString("config_url", value);
  }

  /**
   * When set, requests to the app's own server API go to this base URL instead of the fixed ones.
   */
  public final String getServerApiUrl() {
    String it = publicStore.getString("server_api_url");
    return it != null ? it : "";
  }

  public final void setServerApiUrl(String value) {
    publicStore.putString("server_api_url", value);
  }

  /**
   * Base URL of the account avatars.
   */
  public final String getAvatarUrl() {
    String it = publicStore.getString("avatar_url");
    return it != null ? it : "https://robohash.org";
  }

  public final void setAvatarUrl(String value) {
    publicStore.putString("avatar_url", value);
  }

  public final KeyValueStore getPublicStore() {
    // Returns the shared store instances held in the static fields.
    return publicStore;
  }

  public final KeyValueStore getPrivateStore() {
    return privateStore;
  }

  @Override
  public void onStoreChanged(KeyValueStore store, String key) {
    Intrinsics.checkNotNullParameter(store, "store");
    Intrinsics.checkNotNullParameter(key, "key");
    // Only profile id changes in the public store matter; other keys are ignored.
    if (!Intrinsics.areEqual(key, "profileId")) {
      return;
    }
    // The running service is updated only when direct boot is both supported and enabled.
    if (isDirectBootUsable()) {
      ServiceController.INSTANCE.update();
    }
  }
}
