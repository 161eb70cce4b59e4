/*
 * Thin wrapper over one SharedPreferences object passed to Initiate, adding null guards and
 * defaults for string, string-set and boolean values. String and boolean writes use apply, which
 * returns before the data reaches disk. Set writes, clears and deletions use commit, which writes
 * synchronously.
 */
package com.elvero.eagleridge.base.utils;

import android.content.SharedPreferences;

import java.util.HashSet;

public class PrefManager
{
    private SharedPreferences mPreferences;

    //get sharedPref manager
    public static PrefManager Initiate(SharedPreferences sharedPref)
    {
        return new PrefManager(sharedPref);
    }

    //private constructor, instances are created through Initiate
    private PrefManager (SharedPreferences sharedPref)
    {
        mPreferences = sharedPref;
    }

    public void setCommonPrefString(String key, String value) {

        // A null key or value is ignored, so passing null cannot clear a key; deleteSharedPref
        // does that.
        if(key == null || value == null)
            return;

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key , value);
        editor.apply();
    }

    public void setCommonPrefHashSet(String key, HashSet<String> set) {

        if(key == null || set == null)
            return;

        SharedPreferences.Editor editor = mPreferences.edit();


        // An empty set removes the key, so getCommonPrefHashSet later returns null rather than an
        // empty set.
        if(set.size() == 0)
        {
            editor.remove(key);
        }
        else editor.putStringSet(key , set);

        editor.commit();
    }

    //returns empty string if doesn't exist
    public String getCommonPrefString(String key)
    {
        return mPreferences.getString(key, "");
    }

    //returns the stored set, which must not be modified
    public HashSet<String> getCommonPrefHashSet(String key)
    {
        // Null when the key is absent.
        return (HashSet<String>)mPreferences.getStringSet(key,null);
    }

    public boolean isPrefExists(String key)
    {
        // Tells a stored empty string apart from a missing key, which getCommonPrefString cannot
        // do.
        return mPreferences.contains(key);
    }

    public boolean getCommonPrefBool(String key, boolean def)
    {
        return mPreferences.getBoolean(key , def);
    }

    //returns true by default if doesn't exist
    public boolean getCommonPrefBool(String key)
    {
        return mPreferences.getBoolean(key , true);
    }

    public void setCommonPrefBool(String key, boolean value) {

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key , value);
        editor.apply();
    }

    public void ClearSharedPref()
    {
        // Removes every key in this preferences file, synchronously.
        mPreferences.edit().clear().commit();
    }

    public void deleteSharedPref(String key)
    {
        // A null key is ignored.
        if(key == null) return;
        mPreferences.edit().remove(key).commit();
    }
}
