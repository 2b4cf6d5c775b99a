package com.telmevik.lagomvpn.auth.data

/** Authentication operation context — drives code-specific error mapping. */
enum class AuthOp {
    /**
     * Each value needs its own branch in AuthErrorMapper.toAuthException, whose when has no else.
     */
    Register,
    VerifyEmail,
    GenerateCode,
    Login,
    GoogleLogin,
    AssignDevice,
    SendTrackers,
    Logout,
}
