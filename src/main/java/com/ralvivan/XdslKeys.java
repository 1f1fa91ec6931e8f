/*
 * Constants only: the table categories, then the condition-table row names in two arrays, each
 * with an enum that lists the same rows.
 */
package com.ralvivan;

/**
 * The xDSL chipset's tables and the row names of its condition table.
 */
public final class XdslKeys {
    private XdslKeys() {
    }

    public enum Category {
        Condtion, Params, ErrorStatistics
    }

    public static final class ConfigKeys {
        private ConfigKeys() {
        }

        public static final class ConfigTable {
            /**
             * ConnFields lists these rows in the same order, so idConnStandard's ordinal 0 lines
             * up with "Conn_Standard".
             */
            public static final String[] names = {"Conn_Standard", "Oper_Status"};
            public static final String[] activedNames = {"Actived_Times"};

            private ConfigTable() {
            }

            public enum ConnFields {
                idConnStandard, idOperStatus
            }

            public enum ActivedFields {
                idActivedTimes
            }
        }
    }
}
