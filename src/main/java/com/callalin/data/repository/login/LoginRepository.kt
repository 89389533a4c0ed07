package com.callalin.data.repository.login

import com.callalin.entity.response.UserInfo
import kotlinx.coroutines.flow.Flow

/** Log in or register by a check code sent to the account. */
interface LoginRepository {
    fun sendCode(account: String): Flow<Result<Unit>>

    fun checkCode(account: String, code: String): Flow<Result<UserInfo>>
}
