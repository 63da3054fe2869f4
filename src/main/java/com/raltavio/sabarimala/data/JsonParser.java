package com.raltavio.sabarimala.data;

/**
 * VehicleFragment's SentAlert constructs one and calls nothing on it; the post is made there.
 */
public class JsonParser {
}
