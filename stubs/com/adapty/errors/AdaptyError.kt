// Stand-in for the Adapty SDK's error type (see com.adapty.Adapty).
package com.adapty.errors

class AdaptyError(message: String) : Exception(message)
