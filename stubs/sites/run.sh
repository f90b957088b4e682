#!/usr/bin/env bash
# Stands in for the manga sites while a command runs: `bash stubs/sites/run.sh <command...>` compiles the
# server, starts it on 127.0.0.1:80/443 (or reuses one that already answers), runs the command, stops
# the server it started and exits with the command's status. With no arguments: the server in the foreground.
set -u
cd "$(dirname "$0")/../.."
server=(java -cp target/sites/classes SitesServer)

compile() {
    mkdir -p target/sites/classes
    javac -encoding UTF-8 -d target/sites/classes stubs/sites/*.java
}

answers() {
    (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null
}

if [ $# -eq 0 ]; then
    compile && exec "${server[@]}"
    exit 1
fi

pid=
if answers; then
    echo "sites: reusing the server already on 127.0.0.1:80"
else
    compile || exit 1
    "${server[@]}" > target/sites/server.log 2>&1 &
    pid=$!
    trap 'kill "$pid" 2>/dev/null; wait "$pid" 2>/dev/null' EXIT
    trap 'exit 130' INT
    trap 'exit 143' TERM
    for _ in $(seq 1 300); do
        answers && break
        if ! kill -0 "$pid" 2>/dev/null; then
            echo "sites: the server did not start; target/sites/server.log says:" >&2
            cat target/sites/server.log >&2
            exit 1
        fi
        sleep 0.2
    done
    answers || { echo "sites: the server did not answer within 60 s" >&2; exit 1; }
    echo "sites: server started (pid $pid, log target/sites/server.log)"
fi

"$@"
exit $?
