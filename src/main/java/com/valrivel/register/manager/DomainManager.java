/*
 * Stores the Domain of the chosen area as JSON under one preferences key and parses it back on
 * every read. saveDomain serializes with a new Gson rather than PreferencesUtils.toJson, so the
 * stored text follows Gson's default field naming. getDomain passes null as the default for a
 * missing key.
 */
package com.valrivel.register.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.util.PreferencesUtils;

/** The Domain of the area chosen at sign-in, kept in the preferences. */
public class DomainManager {
    private static final String KEY_DOMAIN = "domain_json";
    private static final DomainManager instance = new DomainManager();

    public static DomainManager getInstance() {
        return instance;
    }

    public Domain getDomain(Context context) {
        return PreferencesUtils.parseJsonToBean(PreferencesUtils.getString(context, KEY_DOMAIN, null), Domain.class);
    }

    public void saveDomain(Context context, Domain domain) {
        PreferencesUtils.putString(context, KEY_DOMAIN, new Gson().toJson(domain));
    }
}
