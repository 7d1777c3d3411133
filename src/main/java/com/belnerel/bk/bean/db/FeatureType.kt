/*
 * Lists the five feature kinds an OptionalFeatureListData entry can name.
 */
package com.belnerel.bk.bean.db

enum class FeatureType {
    FEATURE_ACCOUNT,
    FEATURE_PROJECT,
    FEATURE_TRADER,
    FEATURE_COMMODITY,
    FEATURE_EARNEST
}
