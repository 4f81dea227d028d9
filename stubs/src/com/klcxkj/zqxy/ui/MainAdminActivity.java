package com.klcxkj.zqxy.ui;

/**
 * Stand-in for the klcxkj smart-campus SDK's admin home screen (an outside SDK screen): a plain screen that shows the extras it was opened with.
 */
public class MainAdminActivity extends MainUserActivity {
}
