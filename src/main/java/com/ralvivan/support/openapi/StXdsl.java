/*
 * Exposes xDSL line control and readings on top of XdslManager. start, stop and getState pass
 * through to the manager, with its Status mapped onto the public State constants. getConfig,
 * getPhyParams and getErrorStats query bundles by category and wrap them in read-only views.
 * Config reads one bundle keyed by configuration names. PhyParams and ErrorStats read a list of
 * row bundles, each naming its row under "phy_name" and holding values under "phy_up" and
 * "phy_down". Each type class records its constants in a static list as they are built, and
 * getAvailableTypes uses that list to report which types the data contains, in shuffled order.
 */
package com.ralvivan.support.openapi;

import android.os.Bundle;

import com.ralvivan.DeviceControl;
import com.ralvivan.XdslKeys.Category;
import com.ralvivan.XdslKeys.ConfigKeys;
import com.ralvivan.XdslLog;
import com.ralvivan.XdslManager;
import com.ralvivan.XdslManager.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 组相关信息提供接口类,可进行无工作状态(Stoped)，启动中(Starting)和运行中(Running)等状态管理;<br>
 */
public final class StXdsl {
    /**
     * Log tag passed to XdslLog.print.
     */
    private final static String Tag = "StXdsl";

    private static StXdsl mSinglton = null;

    /**
     * 本类的单例方法
     *
     * @return 当前设备有对应的xdsl功能时返回xdsl对象　否则返回null
     */
    public synchronized static StXdsl getInstance()
            throws IllegalStateException {
        // Returns null when there is no DeviceControl instance; otherwise it returns the lazily
        // built singleton.
        if (DeviceControl.getInstance() == null) { return null; }
        if (mSinglton == null) {
            mSinglton = new StXdsl();
        }
        return mSinglton;
    }

    /**
     * 停止Xdsl
     */
    public void stop() {
        // Not synchronized, unlike start, so a stop can run while a start holds this object's
        // lock.
        XdslManager.getInstance().stop();
    }

    /**
     * 启动Xdsl
     */
    public synchronized boolean start() throws InterruptedException {
        return XdslManager.getInstance().start();
    }

    public State getState() {
        final Status rslt = XdslManager.getInstance().getStatus();
        // A missing or unrecognized manager status is reported as Stoped.
        return State.getStatusByInner(rslt);
    }

    public Config getConfig() {
        final List<Bundle> bundles = XdslManager.getInstance().queryBundles(
                Category.Condtion);
        if (bundles == null) { return null; }
        // Only the first bundle of the condition category is used for the configuration view.
        return new Config(bundles.get(0));
    }

    public PhyParams getPhyParams() {
        // Queries, logs and wraps the rows under this object's monitor; notifyAll wakes any thread
        // waiting on this StXdsl once a non-null result is built.
        synchronized (this) {
            final List<Bundle> bundles = XdslManager.getInstance()
                    .queryBundles(Category.Params);
            if (bundles != null) {
                for (Bundle bundle : bundles) {
                    // Logs each row as its phy_name followed by its up and down values, separated
                    // by spaces.
                    XdslLog.print(
                            Tag,
                            bundle.getString(PhyParams.PhyParamsType.getNamesKey())
                                    + " "
                                    + bundle.getString("phy_up") + " "
                                    + bundle.getString("phy_down"));
                }

                PhyParams rslt = new PhyParams(bundles);
                notifyAll();
                return rslt;
            } else {
                return null;
            }
        }
    }

    public ErrorStats getErrorStats() {
        final List<Bundle> bundles = XdslManager.getInstance().queryBundles(
                Category.ErrorStatistics);
        if (bundles == null) { return null; }
        return new ErrorStats(bundles);
    }

    /**
     * 是否已经连接上运营商端局了
     * 
     * @return
     */
    public boolean isActived() {
        // Only in RUNNING is the config read; a null config there counts as not connected.
        if (XdslManager.getInstance().getStatus() == Status.RUNNING) {
            final Config cfg = getConfig();
            // In RUNNING a null config counts as not connected; otherwise the OperStatus text
            // decides.
            return cfg != null && cfg.isActived();
        }
        return false;
    }

    /**
     * Three identity constants with no fields; callers compare them with ==, and getStatusByInner
     * is the only producer.
     */
    public final static class State {
        public final static State Stoped = new State();
        public final static State Starting = new State();
        public final static State Running = new State();

        private State() {
        }

        /**
         * Maps each manager status to the matching constant; null and any status not listed fall
         * back to Stoped.
         */
        private static State getStatusByInner(Status status) {
            if (status == null) { return Stoped; }
            if (status == Status.STOPPED) { return Stoped; }
            if (status == Status.STARTING) { return Starting; }
            if (status == Status.RUNNING) { return Running; }
            return Stoped;
        }
    }

    public final static class ErrorStats extends DataAbstract {
        /**
         * Row bundles as returned by the manager; each row is matched to types by its "phy_name"
         * value.
         */
        List<Bundle> mBundles;

        /**
         * 如果该连接不存在,返回长度为0的数组;<br>
         * 返回实际存在的值;(即可能返回部分存在的类型值)<br>
         * 
         * @return
         */
        public ErrorStatsType[] getAvailableTypes() {
            // Gathers the types of every row. For example, a row named "NameVl_CRC" adds CrcUp and
            // CrcDw, while a row named "NameVl_OCD" adds only OcdDw. Two rows with the same name
            // add the same types twice.
            ArrayList<ErrorStatsType> alTypes = new ArrayList<ErrorStatsType>();
            if (mBundles != null) {
                for (Bundle iterable_element : mBundles) {
                    ErrorStatsType[] types = ErrorStatsType.TypeOf(
                                    iterable_element);
                    if (types != null) {
                        for (int i = 0; i < types.length; i++) {
                            alTypes.add(types[i]);
                        }
                    }
                }
            }

            // The collected types are returned in random order; an empty data set gives an empty
            // array.
            return disorderArray(alTypes
                    .toArray(new ErrorStatsType[0]));
        }

        /**
         * 无效返回null
         * 
         * @param type
         * @return
         */
        public String getData(ErrorStatsType type) {
            // Finds the first row whose "phy_name" equals the type's name and returns that row's
            // value under the type's up or down key. For example, HecDw reads "phy_down" from the
            // row named "NameVl_HEC".
            return peekFistStringMatchKeyFromBundles(mBundles,
                    ErrorStatsType.getNamesKey(),
                    type.getName(),
                    type.getValuesKey());
        }

        public final static class ErrorStatsType {
            private String name;
            private String valuesKey;
            private final static String NamesKey = "phy_name";

            /**
             * Each constant registers itself in AllTypes as it is built; the list is created on
             * first use, so it holds every constant in declaration order.
             */
            private ErrorStatsType(String name, String valuesKey) {
                this.valuesKey = valuesKey;
                this.name = name;

                if (AllTypes == null) AllTypes = new ArrayList<ErrorStatsType>();
                AllTypes.add(this);
            }

            /**
             * Declared without an initializer, so its position among the static constants does not
             * reset the list they fill.
             */
            private static ArrayList<ErrorStatsType> AllTypes;
            public final static ErrorStatsType CrcUp = new ErrorStatsType(
                    "NameVl_CRC",
                    "phy_up");

            public final static ErrorStatsType CrcDw = new ErrorStatsType(
                    "NameVl_CRC",
                    "phy_down");

            public final static ErrorStatsType HecUp = new ErrorStatsType(
                    "NameVl_HEC",
                    "phy_up");

            public final static ErrorStatsType HecDw = new ErrorStatsType(
                    "NameVl_HEC",
                    "phy_down");

            public final static ErrorStatsType FecUp = new ErrorStatsType(
                    "NameVl_FEC",
                    "phy_up");

            public final static ErrorStatsType FecDw = new ErrorStatsType(
                    "NameVl_FEC",
                    "phy_down");

            public final static ErrorStatsType NcdUp = new ErrorStatsType(
                    "NameVl_NCD",
                    "phy_up");

            public final static ErrorStatsType NcdDw = new ErrorStatsType(
                    "NameVl_NCD",
                    "phy_down");

            /**
             * OCD has only a downstream value; there is no upstream counterpart.
             */
            public final static ErrorStatsType OcdDw = new ErrorStatsType(
                    "NameVl_OCD",
                    "phy_down");

            public final static ErrorStatsType SFErrUp = new ErrorStatsType(
                    "NameVl_SFERR",
                    "phy_up");

            public final static ErrorStatsType SFErrDw = new ErrorStatsType(
                    "NameVl_SFERR",
                    "phy_down");

            private String getName() {
                return name;
            }

            private String getValuesKey() {
                return valuesKey;
            }

            /**
             * Returns every type whose name equals the bundle's "phy_name" value. A null bundle, a
             * missing key or an unmatched name gives an empty array, never null.
             */
            private static ErrorStatsType[] TypeOf(Bundle bundle) {
                ArrayList<ErrorStatsType> alTypes = new ArrayList<ErrorStatsType>();
                if (bundle != null) {
                    if (bundle.containsKey(getNamesKey())) {
                        String name = bundle.getString(getNamesKey());
                        if (name != null) {
                            ErrorStatsType bundleTypes[] = getAllValues();
                            for (int i = 0; i < bundleTypes.length; i++) {
                                if (bundleTypes[i].getName().equals(
                                        name)) {
                                    alTypes.add(bundleTypes[i]);
                                }
                            }
                        }
                    }
                }
                return alTypes.toArray(new ErrorStatsType[0]);
            }

            private static ErrorStatsType[] getAllValues() {
                return AllTypes.toArray(new ErrorStatsType[0]);
            }

            private static String getNamesKey() {
                return NamesKey;
            }
        }

        private ErrorStats(List<Bundle> bundles) {
            mBundles = bundles;
        }
    }

    public final static class PhyParams extends DataAbstract {
        /**
         * Row bundles for physical line parameters, matched to types by their "phy_name" value in
         * the same way as the error rows.
         */
        List<Bundle> mBundles;

        public PhyParamsType[] getAvailableTypes() {
            ArrayList<PhyParamsType> alTypes = new ArrayList<PhyParamsType>();
            if (mBundles != null) {
                for (Bundle iterable_element : mBundles) {
                    PhyParamsType[] types = PhyParamsType.TypeOf(
                                    iterable_element);
                    if (types != null) {
                        for (int i = 0; i < types.length; i++) {
                            alTypes.add(types[i]);
                        }
                    }
                }
            }

            // Returned in random order; each matching row contributes one up type and one down
            // type.
            return disorderArray(alTypes
                    .toArray(new PhyParamsType[0]));
        }

        /**
         * 无效返回null
         * 
         * @param type
         * @return
         */
        public String getData(PhyParamsType type) {
            // Reads the value for the type's name and direction from the first row named after the
            // type.
            return peekFistStringMatchKeyFromBundles(mBundles,
                    PhyParamsType.getNamesKey(),
                    type.getName(),
                    type.getValuesKey());
        }

        /**
         * 关于值类型(在string类型值中)补充说明
         */
        public final static class PhyParamsType {
            private String name;
            private String valuesKey;
            private final static String NamesKey = "phy_name";

            /**
             * Self-registers in AllTypes like ErrorStatsType, so getAllTypes lists every constant
             * in declaration order.
             */
            private PhyParamsType(String name, String valuesKey) {
                this.valuesKey = valuesKey;
                this.name = name;

                if (AllTypes == null) AllTypes = new ArrayList<PhyParamsType>();
                AllTypes.add(this);
            }

            private static ArrayList<PhyParamsType> AllTypes;
            public final static PhyParamsType FastChannelRateUp = new PhyParamsType(
                    "NameVl_FastChannelRate",
                    "phy_up");

            public final static PhyParamsType FastChannelRateDw = new PhyParamsType(
                    "NameVl_FastChannelRate",
                    "phy_down");

            public final static PhyParamsType InterleavedRateUp = new PhyParamsType(
                    "NameVl_InterleavedRate",
                    "phy_up");

            public final static PhyParamsType InterleavedRateDw = new PhyParamsType(
                    "NameVl_InterleavedRate",
                    "phy_down");

            public final static PhyParamsType MaxSpeedUp = new PhyParamsType(
                    "NameVl_MaxSpeed",
                    "phy_up");

            public final static PhyParamsType MaxSpeedDw = new PhyParamsType(
                    "NameVl_MaxSpeed",
                    "phy_down");

            public final static PhyParamsType SNRMarginUp = new PhyParamsType(
                    "NameVl_SnrMargin",
                    "phy_up");
            public final static PhyParamsType SNRMarginDw = new PhyParamsType(
                    "NameVl_SnrMargin",
                    "phy_down");

            public final static PhyParamsType LineAttnUp = new PhyParamsType(
                    "NameVl_LineAttn",
                    "phy_up");
            public final static PhyParamsType LineAttnDw = new PhyParamsType(
                    "NameVl_LineAttn",
                    "phy_down");

            public final static PhyParamsType TxPowerUp = new PhyParamsType(
                    "NameVl_TxPower",
                    "phy_up");
            public final static PhyParamsType TxPowerDw = new PhyParamsType(
                    "NameVl_TxPower",
                    "phy_down");

            private String getName() {
                return name;
            }

            private String getValuesKey() {
                return valuesKey;
            }

            /**
             * A row named "NameVl_LineAttn", for example, yields LineAttnUp and LineAttnDw;
             * unmatched or unnamed rows yield an empty array.
             */
            private static PhyParamsType[] TypeOf(Bundle bundle) {
                ArrayList<PhyParamsType> alTypes = new ArrayList<PhyParamsType>();
                if (bundle != null) {
                    if (bundle.containsKey(getNamesKey())) {
                        String name = bundle.getString(getNamesKey());
                        if (name != null) {
                            PhyParamsType bundleTypes[] = getAllTypes();
                            for (int i = 0; i < bundleTypes.length; i++) {
                                if (bundleTypes[i].getName().equals(
                                        name)) {
                                    alTypes.add(bundleTypes[i]);
                                }
                            }
                        }
                    }
                }
                return alTypes.toArray(new PhyParamsType[0]);
            }

            private static PhyParamsType[] getAllTypes() {
                return AllTypes.toArray(new PhyParamsType[0]);
            }

            private static String getNamesKey() {
                return NamesKey;
            }
        }

        private PhyParams(List<Bundle> bundles) {
            mBundles = bundles;
        }
    }

    public final static class Config extends DataAbstract {
        /**
         * Single configuration bundle whose keys are the configuration names themselves, unlike
         * the row bundles above.
         */
        Bundle mBundle;

        public ConfigType[] getAvailableTypes() {
            ArrayList<ConfigType> alTypes = new ArrayList<ConfigType>();

            if (mBundle != null) {
                // Each bundle key that equals a known ConfigType key becomes an available type;
                // other keys are skipped.
                for (String key : mBundle.keySet()) {
                    final ConfigType type = ConfigType.TypeOf(key);
                    if (type != null) {
                        alTypes.add(type);
                    }
                }

            }

            return disorderArray(alTypes
                    .toArray(new ConfigType[0]));
        }

        /**
         * 无效返回null
         * 
         * @param type
         * @return
         */
        public String getData(ConfigType type) {
            if (mBundle != null) {
                // Reads the string stored under the type's own key; null when the bundle or that
                // key is missing.
                return mBundle.getString(type.getNamesKey());
            }
            return null;
        }

        public final static class ConfigType {
            private String mNamesKey;

            /**
             * Registers the constant in AllTypes, which TypeOf scans.
             */
            private ConfigType(String namesKey) {
                mNamesKey = namesKey;
                if (AllTypes == null) AllTypes = new ArrayList<ConfigType>();
                AllTypes.add(this);
            }

            /**
             * 未找到对应类型返回null
             * 
             * @param namesKey
             * @return
             */
            private static ConfigType TypeOf(String namesKey) {

                ConfigType allTypes[] = ConfigType.getAllTypes();
                for (ConfigType theType : allTypes) {
                    // Linear scan by exact key match; the first constant with an equal key is
                    // returned.
                    if (theType.getNamesKey().equals(namesKey)) { return theType; }
                }
                return null;
            }

            private static ArrayList<ConfigType> AllTypes;
            /**
             * Key strings are taken from the ConfigKeys tables at the position given by the field
             * enum's ordinal.
             */
            public final static ConfigType ConnStandard = new ConfigType(
                    ConfigKeys.ConfigTable.names[ConfigKeys.ConfigTable.ConnFields.idConnStandard
                            .ordinal()]);

            public final static ConfigType OperStatus = new ConfigType(
                    ConfigKeys.ConfigTable.names[ConfigKeys.ConfigTable.ConnFields.idOperStatus
                            .ordinal()]);

            public final static ConfigType ActivedTimes = new ConfigType(
                    ConfigKeys.ConfigTable.activedNames[ConfigKeys.ConfigTable.ActivedFields.idActivedTimes
                            .ordinal()]);

            private static ConfigType[] getAllTypes() {
                return AllTypes.toArray(new ConfigType[0]);
            }

            private String getNamesKey() {
                return mNamesKey;
            }
        }

        /**
         * 判断是否连接上的标志
         * 返回true：已连接上
         * @return
         */
        private boolean isActived() {
            // The line counts as connected when the OperStatus text contains "time"; a missing
            // value counts as not connected.
            String status = getData(ConfigType.OperStatus);
            return (status != null && status.contains("time"));
        }

        private Config(Bundle bundle) {
            mBundle = bundle;
        }
    }

    /**
     * Bundle数据的公共处理
     */
    private abstract static class DataAbstract {
        /**
         * Shuffles in place by performing len random pair swaps and returns the same array; for
         * example, with length 3 each of the three rounds picks two indexes from 0 to 2 and swaps
         * them when they differ.
         */
        protected static <T> T[] disorderArray(T[] elements) {
            final int len = elements.length;
            // Arrays with fewer than two elements are returned unchanged.
            if ((elements == null) || (len < 2)) { return elements; }

            Random rnd = new Random();

            for (int i = 0; i < elements.length; i++) {
                final int x = Math.abs(rnd.nextInt()) % len;
                final int y = Math.abs(rnd.nextInt()) % len;
                if (x != y) {
                    T tmp = elements[x];
                    elements[x] = elements[y];
                    elements[y] = tmp;
                }
            }

            return elements;
        }

        /**
         * With keyname set, a bundle matches when its keyname value and name are both null or are
         * equal strings, and the first match's keyvalue string is returned even if that string is
         * null. With keyname null, the first non-null keyvalue across all bundles is returned. For
         * example, the rows [{phy_name:"NameVl_CRC", phy_up:"12"}] with name "NameVl_CRC" and
         * keyvalue "phy_up" give "12".
         */
        protected String peekFistStringMatchKeyFromBundles(List<Bundle> bundles,
                                                         String keyname,
                                                         String name,
                                                         String keyvalue)
        {
            if ((bundles == null) || (keyvalue == null)) { return null; }
            Bundle aBundle;
            for (int i = 0; i < bundles.size(); i++) {
                aBundle = bundles.get(i);
                if (aBundle != null) {
                    if (keyname != null) {
                        // The exclusive-or is true when exactly one of the stored name and the
                        // wanted name is null; such bundles are skipped.
                        if ((((aBundle.getString(keyname) == null) ^ (name == null))) == false) {
                            if (aBundle.getString(keyname) != null)
                                if ((aBundle.getString(keyname).equals(name)) == false) {
                                    continue;
                                }
                            // The search stops at the first matching bundle, even when its value
                            // is null.
                            String back = aBundle.getString(keyvalue);
                            return back;
                        }
                    } else {
                        String back = aBundle.getString(keyvalue);
                        if (back != null) { return back; }
                    }

                    aBundle = null;
                }
            }
            return null;
        }
    }

}
