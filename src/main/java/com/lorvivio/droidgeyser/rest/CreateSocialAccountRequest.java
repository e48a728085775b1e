package com.lorvivio.droidgeyser.rest;

/**
 * Body type of the social-login registration overload. Nothing in the app builds one, so it has
 * no fields.
 */
public class CreateSocialAccountRequest {
}
