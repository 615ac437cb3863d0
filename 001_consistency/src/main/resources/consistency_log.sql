CREATE TABLE IF NOT EXISTS consistency_log (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    tenant_id VARCHAR(64),
    biz_id VARCHAR(128) NOT NULL,
    outer_id VARCHAR(128) NOT NULL,
    type VARCHAR(64) NOT NULL,
    status INT NOT NULL DEFAULT 0,
    create_time DATETIME NOT NULL,
    update_time DATETIME NOT NULL
);
