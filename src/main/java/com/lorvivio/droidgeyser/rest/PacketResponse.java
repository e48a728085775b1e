package com.lorvivio.droidgeyser.rest;

/**
 * Declares no fields or methods, so it carries no data.
 */
public class PacketResponse {
}
