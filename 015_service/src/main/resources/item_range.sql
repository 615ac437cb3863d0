CREATE TABLE IF NOT EXISTS item_range (
    id        BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    type      VARCHAR(64)  NOT NULL COMMENT '指标类型 MonitorItemTypeEnum key',
    level     INT          NOT NULL COMMENT '等级',
    level_str VARCHAR(32)  COMMENT '等级名称',
    scope     VARCHAR(64)  NOT NULL COMMENT '区间 如 [6,7.5)'
);
