package com.telroza.manga_fans.activity;

// Placeholder while its issue is in progress.
public class PageActivity extends BaseActivity {
}
