package com.calvodex.sdp.ondemand.portals

/**
 * The list_info the portals list call sends.
 */
fun getPortalsInputData(): String = """{"list_info":{"row_count":100,"start_index":1}}"""
