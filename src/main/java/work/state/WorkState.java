package work.state;

/**
 * 작업 상태
 */
public enum WorkState {

    /**
     * 미정 상태
     */
    UNDEFINED,
    
    /**
     * 실행 대기 상태
     */
    ENQUEUED,

    /**
     * 실행 상태
     */
    RUNNING,

    /**
     * 완료 상태
     */
    COMPLETE,
    
    /**
     * 실패 상태
     */
    FAILED,

    /**
     * 작업 취소 상태    
     */
    CANCELED,

    /**
     * 작업이 일시 정지되었을 때 상태
     */
    PAUSED
    ;
}
