/*
 * Holds a feature's display name, its FeatureType and a sort order.
 */
package com.belnerel.bk.bean.db

data class OptionalFeatureListData(
    val featureName: String = "",
    val featureType: FeatureType = FeatureType.FEATURE_ACCOUNT,
    val featureOrder: Int = 0
)
