/*
 * Declares getActivity, a public class with no fields or methods.
 */
package com.briritra.bookmarket.SeachUtils;

public class getActivity 
{
}
