package com.calvodex.sdp.ondemand.utils

import com.calvodex.sdp.ondemand.iam.IAMKitException
import com.zoho.accounts.clientframework.IAMErrorCodes

/**
 * A failure of the client-portal sign-in kit; a missing code is reported as general_error.
 */
class IAMClientPortalResponseException(errorCode: IAMErrorCodes?) :
    IAMKitException(errorCode ?: IAMErrorCodes.general_error)
