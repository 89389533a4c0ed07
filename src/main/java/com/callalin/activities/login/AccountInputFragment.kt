package com.callalin.activities.login

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

/**
 * The account step of SignInAndRegisterActivity: the account and its check code are entered in
 * LoginDialog, and its result ("login_info" with RESULT_OK) becomes the host's result.
 */
class AccountInputFragment : Fragment() {
    private val login = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        requireActivity().apply {
            setResult(result.resultCode, result.data)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) login.launch(Intent(requireContext(), LoginDialog::class.java))
    }
}
