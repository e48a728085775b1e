package com.lorvivio.droidgeyser.rest;

/**
 * Reply type of the social-login registration overload. Nothing in the app reads it, so it has no
 * fields.
 */
public class CreateSocialAccountResponse {
}
