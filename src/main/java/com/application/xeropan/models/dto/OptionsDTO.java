package com.application.xeropan.models.dto;

/**
 * The server's answer to an option change.
 */
public class OptionsDTO extends DTO {
}
