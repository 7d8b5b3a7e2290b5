package com.calvodex.sdp.ondemand.asset.view

import com.calvodex.sdp.ondemand.utils.PaginatedListActivity

/**
 * All the portal's assets.
 */
class AllAssetsActivity : PaginatedListActivity()

/**
 * The assets the user holds.
 */
class MyAssetsActivity : PaginatedListActivity()
