/*
 * Lists every member by adding nothing to the base member query.
 */
package com.zenmebex.android.fragments;

import android.os.Bundle;

import java.util.List;

/**
 * Every member of the gathering, as MemberListLoader lists them.
 */
public class MemberListFragment extends AbstractMemberListFragment {
    @Override
    protected void prepareQuery(Bundle bundle, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> sortFields) {
    }
}
