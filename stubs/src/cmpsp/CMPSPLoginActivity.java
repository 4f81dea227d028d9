package cmpsp;

/**
 * Stand-in for the cmpsp SDK's sign-in screen for the NFC campus card (an outside SDK screen): a plain screen that shows the extras it was opened with.
 */
public class CMPSPLoginActivity extends AuthUserActivity {
}
