/*
 * Maps a numeric id to a value. The nested Result holds either a value or an error, and refuses a
 * value once an error is set.
 */
package pl.talrotro.trackman.sync;

public interface Resolver<T> {
    public T resolve(long id);

    class Result<T, E> {
        private T result;
        private E error;

        public T getResult() {
            return result;
        }

        public void setResult(T result) {
            if(error != null) {
                throw new RuntimeException("Can't set result when error is not null");
            }

            this.result = result;
        }
    }
}
