/*
 * Declares an empty class that holds no data and has no behaviour.
 */
package com.syrerix.videobilibiliplayer.model;

public class MockData {

}
