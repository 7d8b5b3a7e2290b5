package com.calvodex.sdp.ondemand.asset.assetaudit.view

import com.calvodex.sdp.ondemand.utils.PaginatedListActivity

/**
 * The asset audits the user does.
 */
class SelfAuditsActivity : PaginatedListActivity()
