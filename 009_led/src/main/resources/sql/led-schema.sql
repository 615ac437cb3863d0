CREATE TABLE IF NOT EXISTS led_template (
    id        BIGINT AUTO_INCREMENT PRIMARY KEY,
    format_id BIGINT      NOT NULL,
    type      INT,
    tenant_id VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS led_configuration (
    id            BIGINT AUTO_INCREMENT PRIMARY KEY,
    name          VARCHAR(64),
    content       VARCHAR(1024),
    font_size     INT,
    font_name     VARCHAR(64),
    font_style    INT,
    color         VARCHAR(32),
    display_style INT,
    display_speed INT,
    template_id   BIGINT,
    format_id     BIGINT,
    facility_id   VARCHAR(64),
    type          INT,
    electronic_id VARCHAR(64),
    is_new        INT,
    tenant_id     VARCHAR(64),
    program_id    INT
);
