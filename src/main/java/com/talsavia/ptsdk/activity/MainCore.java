package com.talsavia.ptsdk.activity;

/**
 * The SDK core object that TestActivity creates on start; the test screen calls nothing on it.
 */
public class MainCore
{
}
