package com.calvodex.sdp.ondemand.utils

import androidx.fragment.app.Fragment

/**
 * The base of the dashboard's module fragments.
 */
open class BaseFragment : Fragment()
