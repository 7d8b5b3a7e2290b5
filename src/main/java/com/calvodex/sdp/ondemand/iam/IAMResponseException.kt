package com.calvodex.sdp.ondemand.iam

import com.zoho.accounts.zohoaccounts.IAMErrorCodes

/**
 * A failure of the OAuth2 sign-in kit.
 */
class IAMResponseException(errorCode: IAMErrorCodes) : IAMKitException(errorCode)
